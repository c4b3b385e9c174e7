/*
 * Collects the distinct months covered by one or more date periods as first-of-month calendars,
 * kept sorted and free of duplicates by the TreeSet.
 */
package seltevo.billing.server.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.seltevo.common.TimeUtils;

public class MonthForRecalc
{
	private SortedSet<Calendar> months;
	
	public MonthForRecalc(){
		months = new TreeSet<Calendar>();
	}
	
	public void addPeriod(Date dateFrom, Date dateTo){
		addPeriod( TimeUtils.convertDateToCalendar(dateFrom), TimeUtils.convertDateToCalendar(dateTo));
	}
	
	/**
	 * The first calendar is advanced in place month by month, so the caller's object is changed. A
	 * null last means up to the current date.
	 */
	public void addPeriod(Calendar first, Calendar last){
        Calendar d = first;
        if (last == null)
            last = new GregorianCalendar();
        while (TimeUtils.monthsDelta(d, last)>=0 ){
        	months.add( new GregorianCalendar(d.get(Calendar.YEAR), d.get(Calendar.MONTH), 1) );
        	d.add(Calendar.MONTH, 1);
        }
	}
	
	public SortedSet<Calendar> getMonths(){
		return months;
	}
}
