/*
 * A read-only, centered text field fixed at 75x21 that shows a Calendar as day.month.year and
 * keeps that Calendar for getCalendar.
 */
package seltevo.billing.module.common;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.seltevo.common.Utils;

public class DateTextField extends JTextField
{
    private Calendar calendar = null;

    public DateTextField()
    {
        super();
        setEditable(false);
        setHorizontalAlignment(SwingConstants.CENTER);
        setMinimumSize(new Dimension(75, 21));
        setPreferredSize(new Dimension(75, 21));
        setMaximumSize(new Dimension(75, 21));
    }

    /**
     * null clears the text. Day and month are zero-padded to two digits and the year is not
     * padded, so day 5 with Calendar.MONTH 2 shows as "05.03." followed by the year.
     */
    public void setCalendar(Calendar calendar)
    {
        this.calendar = calendar;
        if(calendar==null)
            setText("");
        else
        {
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            int mm = calendar.get(Calendar.MONTH)+1;
            int yy = calendar.get(Calendar.YEAR);
            setText((dd<10?"0"+dd:""+dd)+"."
                    +(mm<10?"0"+mm:""+mm)+"."
                    +yy);
        }
    }

    /**
     * Expects "d.m.y". Unparsable parts become 0, and values outside day 1–31, month 1–12 or a
     * positive year clear the field.
     */
    public void setCalendar(String date)
    {
        GregorianCalendar calendar = null;
        if(date!=null)
        {
            StringTokenizer st = new StringTokenizer(date, ".");
            int dd = Utils.parseInt(st.nextToken(), 0);
            int mm = Utils.parseInt(st.nextToken(), 0)-1;
            int yy = Utils.parseInt(st.nextToken(), 0);
            if(dd>0 && dd<32 && mm>=0 && mm<12 && yy>0)
                calendar = new GregorianCalendar(yy, mm, dd);
        }
        setCalendar(calendar);
    }

    public Calendar getCalendar()
    {
        return calendar;
    }
}
