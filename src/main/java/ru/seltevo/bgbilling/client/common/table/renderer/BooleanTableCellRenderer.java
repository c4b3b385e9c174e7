/*
 * A single check box paints every cell it is used for: each call restyles it for the cell's
 * selection and focus, ticks it from the value, and returns the same instance.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Флажок в ячейке таблицы: Boolean, либо строка "1"/"true".
 */
public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer
{
    /**
     * Empty one-pixel border for cells without focus.
     */
    private static final Border noFocusBorder = BorderFactory.createEmptyBorder( 1, 1, 1, 1 );

    public BooleanTableCellRenderer()
    {
        setHorizontalAlignment( SwingConstants.CENTER );
        // A check box does not paint its border by default, and the focus border would not show
        // without this.
        setBorderPainted( true );
        setOpaque( true );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
        setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
        setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
        setBorder( hasFocus ? UIManager.getBorder( "Table.focusCellHighlightBorder" ) : noFocusBorder );
        // Example: Boolean.TRUE, "1" or "TRUE" tick the box; null, "0" or "yes" leave it clear.
        setSelected( value instanceof Boolean ? (Boolean)value : value != null && ("1".equals( value.toString() ) || "true".equalsIgnoreCase( value.toString() )) );
        return this;
    }
}
