package ru.seltevo.oss.systems.inventory.service.common.bean;

/**
 * Определяет единицы измерения тарификации услуги.
 *
 */
public class ServiceUnit {

    /**
     * Единица измерения тарификации - штуки.
     */
    public static final int UNIT_ITEMS = 1_0000;

    /**
     * Единица измерения тарификации - время в секундах.
     */
    public static final int UNIT_SECONDS = 2_0000;

    /**
     * Единица измерения тарификации - размер переданных данных в байтах.
     */
    public static final int UNIT_BYTES = 3_0000;

}
