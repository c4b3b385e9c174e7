package ru.seltevo.bgbilling.client.common.table.renderer;

/**
 * Радиокнопка в ячейке таблицы (значение Boolean), по центру ячейки.
 */
public class RadioButtonTableCellRenderer extends RadioTableCellRenderer
{
}
