/*
 * Shows a cell's text after replacing the first match of a regular expression, with the chosen
 * alignment and a small side padding.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Рендер с заменой текста по регулярному выражению.
 */
public class LongFormatTableCellRenderer
    extends DefaultTableCellRenderer
{
    /**
     * паттерн
     */
    private Pattern pattern = null;

    /**
     * строка для замены
     */
    private String replacement = null;

    public LongFormatTableCellRenderer(String regex, String replacement, int horizontalAlignment)
    {
        this.pattern = Pattern.compile(regex);
        this.replacement = replacement;
        setHorizontalAlignment(horizontalAlignment);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        String val = value.toString();
        // Only the first match is replaced, and the replacement may refer to groups: regex
        // "(\d{3})(\d+)" with "$1-$2" turns "1234567" into "123-4567".
        val = pattern.matcher(val).replaceFirst(replacement);
        super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
        // Applied after the super call, which sets its own border on each call, so this padding is
        // what ends up in the cell.
        setBorder(BorderFactory.createEmptyBorder(1,3,1,3));
        return this;
    }

}
