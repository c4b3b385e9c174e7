/*
 * A radio button that paints Boolean table cells, centred unless another alignment is given.
 * Colours set through its setters are remembered as the unselected colours, while selection and
 * focus colours come from the table and the look and feel. It reports itself transparent when its
 * background matches the table's.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class RadioTableCellRenderer extends JRadioButton implements TableCellRenderer {
    /**
     * Border for cells without focus; the constructor also sets it.
     */
    protected Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private Color unselectedForeground;
    private Color unselectedBackground;

    public RadioTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
        setBorder(noFocusBorder);
    }

    public RadioTableCellRenderer(int horizontalAlignment) {
        this();
        setHorizontalAlignment(horizontalAlignment);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            // The super setters are called so that the table's selection colours do not replace
            // the remembered unselected colours.
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else {
            super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
            super.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
        }

        setFont(table.getFont());

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            // A focused cell that is editable takes the look and feel's focus colours over both
            // the selection and the unselected colours.
            if (table.isCellEditable(row, column)) {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        } else {
            setBorder(noFocusBorder);
        }

        // Non-Boolean values, null included, leave the checked state from the previously painted
        // cell.
        if (value instanceof Boolean) {
            setSelected((Boolean)value);
        }
        return this;
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        // Remembered for painting unselected cells; null means the table's colour is used.
        unselectedForeground = c;
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        unselectedBackground = c;
    }

    public void updateUI() {
        super.updateUI();
        // Clearing the remembered colours after a look and feel change makes unselected cells
        // follow the table's colours again.
        setForeground(null);
        setBackground(null);
    }
    public boolean isOpaque() {
        Color back = getBackground();
        // When the background equals an opaque grandparent's background, the fill is skipped
        // because it would look the same.
        Component p = getParent();
        if (p != null)
            p = p.getParent();

        // p should now be the JTable
        boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
        return !colorMatch && super.isOpaque();
    }
}
