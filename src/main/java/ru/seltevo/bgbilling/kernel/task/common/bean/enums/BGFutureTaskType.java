package ru.seltevo.bgbilling.kernel.task.common.bean.enums;

/**
 * Тип отложенной задачи.
 */
public enum BGFutureTaskType {
    /**
     * Serialized by name in the type attribute of BGFutureTask, so renaming it changes the XML.
     */
    CONTRACT_STATUS;
}
