/*
 * Paints the value column of a ParameterTableModel: rows whose JSON "type" is BOOLEAN are drawn
 * with the table's Boolean renderer, and all others with its String renderer.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.table.model.ParameterTableModel;

public class ParameterTableCellRenderer
    implements TableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        ParameterTableModel tableModel = (ParameterTableModel)table.getModel();
        // The row index is used directly on the model's row list to read the row's type.
        JSONObject jsonObject = tableModel.getRows().get(row);

        if("BOOLEAN".equals(jsonObject.optString("type", ""))) {
            // The model hands out values as strings, so the cast holds; Boolean.valueOf gives true
            // only for "true" in any letter case and false for anything else, including an empty
            // string.
            JCheckBox component = (JCheckBox)table.getDefaultRenderer(Boolean.class).getTableCellRendererComponent(table, Boolean.valueOf((String)value), isSelected, hasFocus, row, column);
            component.setHorizontalAlignment(SwingConstants.LEFT);
            // Overrides the Boolean renderer's centred checkbox and border so the box sits at the
            // left with a 5-pixel indent.
            component.setBorder(new EmptyBorder(1, 5, 1, 1));
            return component;
        }
        return table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

}
