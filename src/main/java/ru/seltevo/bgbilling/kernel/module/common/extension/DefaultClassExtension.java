package ru.seltevo.bgbilling.kernel.module.common.extension;

/**
 * Базовый класс расширений. Позволяет получить moduleId
 */
public class DefaultClassExtension
{
    /**
     * Идентификатор модуля, в котором описан наследованный объект
     */
    protected int moduleId;

    /**
     * Subclasses receive the module id once at construction and read it through getmoduleId().
     */
    public DefaultClassExtension(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public int getmoduleId()
    {
        return this.moduleId;
    }

}
