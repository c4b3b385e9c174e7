/*
 * Pairs a date with a count read from one module line.
 */
package seltevo.billing.server.util;

import java.util.Calendar;

import ru.seltevo.common.TimeUtils;

public final class FileUtilsFL
{
    private Calendar calendar;
    private int col;

    public FileUtilsFL( Calendar calendar, int col )
    {
        this.calendar = calendar;
        this.col = col;
    }

    /**
     * Valid only while the given time is strictly before the stored date, so an entry stops being
     * valid from that date onward.
     */
    public boolean isValid( Calendar calendar ) { return calendar.before( this.calendar ); }

    public int getCol() { return col; }
    public Calendar getCalendar() { return calendar; }
    
    @Override
    public String toString()
    {
        return  getCol()+" "+TimeUtils.format(getCalendar(), "dd.MM.yyyy");
    }
}
