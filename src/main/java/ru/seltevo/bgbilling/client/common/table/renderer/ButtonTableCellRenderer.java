/*
 * Renders a table cell either as this button, labelled with a Button value's text, or as a new
 * label that shows the icon of an Icon or IconButton value.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import seltevo.billing.module.common.table.Button;
import seltevo.billing.module.common.table.IconButton;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Отображение кнопки в колонке таблицы.
 */
public class ButtonTableCellRenderer
    extends JButton
    implements TableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The table's font is copied so the button text matches the text in the other cells.
        setFont(table.getFont());
        if(value instanceof Button) {
            setText(((Button)value).getText());
        } else if(value instanceof Icon) {
            JLabel jLabel = new JLabel((Icon)value);
            // A JLabel is transparent by default; making it opaque lets it fill the cell with its
            // own background.
            jLabel.setOpaque(true);
            return jLabel;
        } else if(value instanceof IconButton) {
            JLabel jLabel = new JLabel(((IconButton)value).getIcon());
            jLabel.setOpaque(true);
            return jLabel;
        }
        return this;
    }
}
