package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

/**
* Общие константы, используемые при генерации данных для тарифа.
* 
*/
public class TariffConstants
{
    //
    // Константы, используемые как значения поля action, для основных обработчиков данных для тарифа.
    //
    /**
     * Инициализация передаваемых в обработчик данных.
     */
    public static final String ACTION_INIT      = "init";

    /**
     * Сброс данных обработчика.
     */
    public static final String ACTION_RESET     = "reset";

    /**
     * Расчет стоимости на основе переданных данных.
     */
    public static final String ACTION_CALCULATE = "calculate";
}
