/*
 * Describes one table column: the name used to find its value in a row, the header title, the
 * value type, width limits, sort and edit flags, visibility and an optional renderer. Subclasses
 * implement getValue and setValue, which the table models call to read and write one cell of a row
 * object.
 */
package ru.seltevo.common.client.table;

import javax.swing.table.TableCellRenderer;

/*
 * Структура для описания колонок.
 */
public abstract class BGTableModelColumn<K>
{
    /*
     * Идентификатор колонки для связи с записью.
     */
    final String name;

    /*
     * Наименование колонки.
     */
    final String title;

    /*
     * Тип значения.
     */
    final Class<?> clazz;

    /*
     * Параметры отображения колонки.
     */
    final int minWidth;
    final int prefferedWidth;
    final int maxWidth;
    final boolean sortable;
    final boolean editable;
    /**
     * Not final; it is left false by the eight-argument constructor, and only the nine-argument
     * one sets it.
     */
    boolean visible;


    /**
     * Null means the column has no renderer of its own.
     */
    private TableCellRenderer tableCellRenderer = null;

    public BGTableModelColumn(String name, String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth,
                              boolean sortable, boolean editable)
    {
        this.name = name;
        this.title = title;
        this.clazz = clazz;
        this.minWidth = minWidth;
        this.prefferedWidth = prefferedWidth;
        this.maxWidth = maxWidth;
        this.editable = editable;
        this.sortable = sortable;
    }

    public BGTableModelColumn(String name, String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth,
                              boolean sortable, boolean editable, boolean visible)
    {
        this(name, title, clazz, minWidth, prefferedWidth, maxWidth, sortable, editable);
        this.visible = visible;
    }

    public TableCellRenderer getTableCellRenderer()
    {
        return tableCellRenderer;
    }

    public void setTableCellRenderer(TableCellRenderer tableCellRenderer)
    {
        this.tableCellRenderer = tableCellRenderer;
    }

    public abstract Object getValue( K val );

    public abstract void setValue( K entry, Object val );
}
