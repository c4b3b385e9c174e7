package seltevo.billing.module.common;

/**
 * Интерфейс для обозначения сложных виджетов, которые нуждаются в параметрах для конфигурирования
 */
public interface Initable
{
    /**
     * Callers pass a configuration string and a device count before the widget is used.
     */
    void init(String property, int deviceCount);
}
