/*
 * Clips a precise time bound to a day-granular date bound. The caller supplies a Calendar as a
 * scratch object, and its state is overwritten on each call where both bounds are given.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;

/**
  * Методы для работы с продуктами
 */
public class ProductUtils {

    /**
     * Returns the later of timeFrom and dateFrom after TimeUtils.clear_HOUR_MIN_MIL_SEC, or the
     * other bound when one is null. For example, timeFrom on day D at 14:00 with dateFrom on D+2
     * at 09:30 returns D+2 cleared. Equal values keep timeFrom.
     */
    public static Date timeFrom(final Date timeFrom, Date dateFrom, final Calendar utilCalendar) {
        if (timeFrom == null) {
            return dateFrom;
        }
        if (dateFrom == null) {
            return timeFrom;
        }

        utilCalendar.setTime(dateFrom);
        TimeUtils.clear_HOUR_MIN_MIL_SEC(utilCalendar);
        dateFrom = utilCalendar.getTime();

        if (timeFrom.before(dateFrom)) {
            return dateFrom;
        }
        return timeFrom;
    }

    /**
     * Returns the earlier of timeTo and the last millisecond of dateTo's day, or the other bound
     * when one is null. dateTo is cleared, moved forward one day, then back 1 ms, giving
     * 23:59:59.999 of that day. A timeTo on a later day is cut to that millisecond.
     */
    public static Date timeTo(final Date timeTo, Date dateTo, final Calendar utilCalendar) {
        if (timeTo == null) {
            return dateTo;
        }
        if (dateTo == null) {
            return timeTo;
        }

        utilCalendar.setTime(dateTo);
        TimeUtils.clear_HOUR_MIN_MIL_SEC(utilCalendar);
        utilCalendar.add(Calendar.DATE, 1);
        utilCalendar.add(Calendar.MILLISECOND, -1);
        dateTo = utilCalendar.getTime();

        if (timeTo.after(dateTo)) {
            return dateTo;
        }
        return timeTo;
    }
}
