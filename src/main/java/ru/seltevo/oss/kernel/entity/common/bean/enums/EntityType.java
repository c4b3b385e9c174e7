package ru.seltevo.oss.kernel.entity.common.bean.enums;

/**
 * Kinds of parameter an entity attribute can be bound to.
 */
public enum EntityType {

    CONTRACT_PARAMETER, //параметры договора
    /**
     * Listed apart from CONTRACT_PARAMETER though both carry the same comment, so the two must not
     * be merged.
     */
    NEW_CONTRACT_PARAMETER, //параметры договора
    OBJECT_PARAMETER, //параметры объектов
    ATTRIBUTE_PARAMETER // параметры атрибутов
}
