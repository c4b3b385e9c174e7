package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

/**
 * Names of the tariff option tables used when building SQL.
 */
public class Tables {
    // Таблица опций тарифа
    public static final String TARIFF_OPTION_TABLE_NAME = "tariff_option";
    // Таблица режимов активации опций
    public static final String TARIFF_OPTION_ACTIVATE_MODE_TABLE_NAME = "tariff_option_activate_mode";
    // Таблица подключений опций тарифа для договора
    public static final String CONTRACT_TARIFF_OPTION_TABLE_NAME = "contract_tariff_option";
}
