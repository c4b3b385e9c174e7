/*
 * A border for a JTextPane that paints line numbers in a strip on the left or right. The line
 * count is the number of children of the first child of the pane's root view. getBorderInsets
 * sizes the strip from that count's digits. paintBorder frames the strip and draws each number at
 * the y of its line's allocation. The location and justification setters ignore anything but their
 * own two constants.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JTextPane;
import javax.swing.border.AbstractBorder;
import javax.swing.text.BoxView;
import javax.swing.text.View;

/**
 * Рамка с номерами строк для JTextPane
 */

public class LineNumberedBorder
    extends AbstractBorder
{
    /**
     * LEFT_SIDE and RIGHT_SIDE are for setLocation; RIGHT_JUSTIFY and LEFT_JUSTIFY are for
     * setLineNumberJustification.
     */
    public static int LEFT_SIDE = -2;
    public static int RIGHT_SIDE = -1;
    public static int RIGHT_JUSTIFY = 0;
    public static int LEFT_JUSTIFY = 1;


    private int lineNumberJustification = RIGHT_JUSTIFY;
    private int location = LEFT_SIDE;
    private final static Color defaultTextColor = Color.green.darker().darker().darker();
    private final static Color defaultDrawColor = Color.lightGray;
    private final Color drawColor;
    private final Color textColor;

    /**
     * An invalid location or justify is ignored by the setters, leaving LEFT_SIDE and
     * RIGHT_JUSTIFY.
     */
    public LineNumberedBorder(int location, int justify, Color drawColor, Color textColor)
    {
        setLocation(location);
        setLineNumberJustification(justify);
        this.drawColor = drawColor;
        this.textColor = textColor;
    }

    public LineNumberedBorder(int location, int justify)
    {
        this(location, justify, defaultDrawColor, defaultTextColor);
    }

    public Insets getBorderInsets(Component c)
    {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    public Insets getBorderInsets(Component c, Insets insets)
    {
        JTextPane jtp;
        // For any component other than a JTextPane the given insets come back unchanged.
        if (c instanceof JTextPane)
        {
            jtp = (JTextPane)c;
            View view = jtp.getUI().getRootView(jtp);
            BoxView box = (BoxView)view.getView(0);
            int width = lineNumberWidth(jtp.getFontMetrics(jtp.getFont()),box.getViewCount()) + 2;
            if (location == LEFT_SIDE)
            {
                insets.left = width;
            }
            else
            {
                insets.right = width;
            }
        }
        return insets;
    }

    public int getLineNumberJustification()
    {
        return lineNumberJustification;
    }

    public void setLineNumberJustification(int justify)
    {
        if (justify == RIGHT_JUSTIFY || justify == LEFT_JUSTIFY)
        {
            this.lineNumberJustification = justify;
        }
    }

    public int getLocation()
    {
        return location;
    }

    public void setLocation(int loc)
    {
        if (loc == RIGHT_SIDE || loc == LEFT_SIDE)
        {
            this.location = loc;
        }
    }

    /**
     * Reserves at least three widths of '9'; from 10 lines on, one more than the count's digits.
     * Example: 9 lines give 3 widths, 150 lines give 4.
     */
    private int lineNumberWidth(FontMetrics fm, int lineCount)
    {
        if (lineCount < 10)
        {
            return fm.charWidth('9') * 3;
        }
        else
        {
            return fm.charWidth('9') * (String.valueOf(lineCount).length() + 1);
        }
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        int ybaseline;
        int yend;
        int lineWidth;
        int lnxstart;

        // Numbers use a 9-point bold form of the current font, while getBorderInsets measures with
        // the pane's own font.
        g.setFont(g.getFont().deriveFont(Font.BOLD, 9.0f));
        FontMetrics fm = g.getFontMetrics();

        JTextPane jta = (JTextPane)c;

        ybaseline = y;
        // Lines whose allocation y falls between y and the height plus the descent are drawn;
        // earlier ones are skipped and the loop stops at the first one past yend.
        yend = y + height + fm.getDescent();

        // Получаем количество строк в JTextPane
        View view = jta.getUI().getRootView(jta);
        BoxView box = (BoxView)view.getView(0);
        int count = box.getViewCount();

        lineWidth = lineNumberWidth(fm, count) + 5;
        lnxstart = x + 1;

        // On the left side, left-justified numbers start at x, while right-justified ones end at x
        // + lineWidth - 1, because the label width is subtracted when drawing.
        if (location == LEFT_SIDE)
        {
            if (lineNumberJustification == LEFT_JUSTIFY)
            {
                lnxstart = x;
            }
            else
            {
                lnxstart = x + lineWidth - 1;
            }
        }
        else
        {
            if (lineNumberJustification == LEFT_JUSTIFY)
            {
                lnxstart = y + width - lineWidth;
            }
            else
            {
                lnxstart = y + width;
            }
        }
        // Подстраиваем под длину строки с максимальным номером
        int length = String.valueOf(count + 1).length();

        Graphics2D gfx = (Graphics2D)g;
        gfx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // прорисовка рамки
        gfx.setColor(drawColor);
        gfx.drawRect(x + 2, y - 1, lineWidth - 4, height + 2);
        // окрашивание текста
        gfx.setColor(textColor);

        // Рисуем номера строк
        Rectangle rect = new Rectangle(0, 12, 0, 0);
        int i;
        for (i = 0; i < count; i++)
        {
            // The parent rectangle at y 12 shifts each child's returned y down by 12, and that y
            // is used as the text baseline.
            Rectangle s = (Rectangle)box.getChildAllocation(i, rect);
            if (s.y < ybaseline)
            {
                continue;
            }
            else if (s.y > yend)
            {
                break;
            }
            if (lineNumberJustification == LEFT_JUSTIFY)
            {
                g.drawString((i + 1) + " ", lnxstart, s.y);
            }
            else
            {
                // Добавляем несколько пробелов
                String label = padLabel(i + 1, length, true);
                // The label is shifted left by its own width so that right edges line up at
                // lnxstart.
                g.drawString(label, lnxstart - fm.stringWidth(label), s.y);
            }
        }
    }

    /**
     * Left-pads the number with spaces to length characters and can append one space; longer
     * numbers are not cut. Example: 7 with length 3 gives "  7 ".
     */
    private static String padLabel(int lineNumber, int length, boolean addSpace)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(lineNumber);
        int count = length - buffer.length();
        while (count > 0)
        {
            buffer.insert(0, ' ');
            count--;
        }
        if (addSpace)
        {
            buffer.append(' ');
        }
        return buffer.toString();
    }
}
