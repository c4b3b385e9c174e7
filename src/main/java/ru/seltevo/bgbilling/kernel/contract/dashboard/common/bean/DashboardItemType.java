package ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean;

/**
 * Тип пункта дашборда.
 */
public enum DashboardItemType
{
    /**
     * Holds sub-items; only folders are searched recursively by the dashboard actions.
     */
    FOLDER,
    PAGE, // Web страница
    LINK, // Ссылка
    ASSISTANT_MASTER // Запуск мастера
}
