/*
 * Formats numeric cell values (Double, BigDecimal, Integer, Long and numeric strings) with a
 * DecimalFormat, right-aligned by default, and pads each cell with a small empty border. DEFAULT
 * uses the format from Utils.getDecimalFormatSumma, while INTEGER uses a grouped pattern with no
 * fraction digits.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.common.Utils;

/**
 * Рендер для отображения чисел.
 */
public class DecimalTableCellRenderer
    extends DefaultTableCellRenderer
{
    /**
     * No fraction digits, so DecimalFormat rounds half-even: 1234.5 becomes "1,234" where the
     * default locale groups with a comma.
     */
    private static final String PATTERN = "###,###,###,##0";
    private DecimalFormat formatter = null;

    public DecimalTableCellRenderer(String pattern)
    {
        this(new DecimalFormat(pattern));
    }

    public DecimalTableCellRenderer(DecimalFormat formatter)
    {
        this(formatter, SwingConstants.RIGHT);
    }

    public DecimalTableCellRenderer(DecimalFormat formatter, int horizontalAlignment)
    {
        this.formatter = formatter;
        setHorizontalAlignment(horizontalAlignment);
    }

    /**
     * Рендер для отображения сумм.
     */
    public static DecimalTableCellRenderer DEFAULT()
    {
        return new DecimalTableCellRenderer(Utils.getDecimalFormatSumma());
    }

    /**
     * Рендер для отображения целых чисел.
     */
    public static DecimalTableCellRenderer INTEGER()
    {
        return new DecimalTableCellRenderer(PATTERN);
    }

    @Override
    public void setValue(Object value)
    {
        if (value instanceof Double) {
            // Double values get a trailing space appended after the formatted number.
            setText((value == null)?"":(formatter.format(((Double)value).doubleValue())+" "));
        } else if (value instanceof String){ 
            BigDecimal a = null;
            try {
                // A string that BigDecimal cannot parse, such as "abc", is shown unchanged by the
                // catch below; "1234567" with PATTERN becomes "1,234,567" in a comma-grouping
                // locale.
                a = new BigDecimal((String)value);
                setText(formatter.format(a));
            } catch (Exception e) {
                setText((String)value);
            }
        } else if (value instanceof BigDecimal) {
            setText((value == null)?"":formatter.format(((BigDecimal)value)));
        } else if (value instanceof Integer) {
            setText((value == null)?"":formatter.format((Integer)value));
        } else if (value instanceof Long) {
            setText((value == null)?"":formatter.format((Long)value));
        } else {
            super.setValue(value);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The border is set after the super call because DefaultTableCellRenderer resets it on
        // every call; setting it first would lose the 3-pixel side padding.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setBorder(BorderFactory.createEmptyBorder(1,3,1,3));
        return this;
    }
}
