/*
 * A default text cell renderer with a fixed horizontal alignment; each of the three factory
 * methods returns a new renderer.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Текстовая ячейка таблицы с заданным горизонтальным выравниванием.
 */
public class HorizontalAlignmentTableCellRenderer
    extends DefaultTableCellRenderer
{
    public HorizontalAlignmentTableCellRenderer( int horizontalAlignment )
    {
        // Takes a SwingConstants value such as LEFT, CENTER or RIGHT.
        setHorizontalAlignment( horizontalAlignment );
    }

    public static TableCellRenderer LEFT()
    {
        return new HorizontalAlignmentTableCellRenderer( SwingConstants.LEFT );
    }

    public static TableCellRenderer CENTER()
    {
        return new HorizontalAlignmentTableCellRenderer( SwingConstants.CENTER );
    }

    public static TableCellRenderer RIGHT()
    {
        return new HorizontalAlignmentTableCellRenderer( SwingConstants.RIGHT );
    }
}
