/*
 * Chooses a renderer for each cell from the runtime class of its value, falling back to the
 * renderer given to the constructor; this class never paints anything itself.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Множественное использование рендеров.
 */
public class MultiTableCellRenderer
    extends DefaultTableCellRenderer
{
    private TableCellRenderer defaultTableCellRenderer = null;
    private Map<Class<?>, TableCellRenderer> rendererMap = new HashMap<Class<?>, TableCellRenderer>();

    public MultiTableCellRenderer(TableCellRenderer defaultTableCellRenderer)
    {
        this.defaultTableCellRenderer = defaultTableCellRenderer;
    }

    public void add(Class<?> clazz, TableCellRenderer tableCellRenderer)
    {
        // A second registration for the same class replaces the first one.
        rendererMap.put(clazz, tableCellRenderer);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The lookup matches the exact class only: a renderer registered for Number.class is not
        // used for an Integer value, which goes to the default renderer.
        TableCellRenderer tableCellRenderer = rendererMap.getOrDefault(value.getClass(), defaultTableCellRenderer);
        return tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
