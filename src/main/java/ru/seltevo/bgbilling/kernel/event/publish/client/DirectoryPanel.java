package ru.seltevo.bgbilling.kernel.event.publish.client;

import ru.seltevo.bgbilling.client.common.BGUPanel;

/**
 * Панель-закладка вложенной директории
 */
public abstract class DirectoryPanel
    extends BGUPanel
{
    /**
     * ID вложенной директории
     */
    public abstract int getId();

    /**
     * Заголовок и имя закладки вложенной директории
     */
    public abstract String getTitle();

    /**
     * Имя панели в cardlayout
     */
    public abstract String getCardName();
}
