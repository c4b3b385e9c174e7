/*
 * Stores one time mask (hour, day of week, day of month, month) and tests a moment against it
 * through TimeUtils.checkMasks, while check_month tests the month mask alone.
 */
package seltevo.billing.server.processor;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.seltevo.common.TimeUtils;

public class LC_TimeCondition {
    private int hours = 0;// Час суток
    private int days_of_week = 0;// День недели
    private int months = 0;// Месяц
    private int days_of_month = 0;// День месяца

    public LC_TimeCondition(int mm, int dw, int dm, int hh) {
        this.hours = hh;
        this.days_of_week = dw;
        this.days_of_month = dm;
        this.months = mm;
    }

    public boolean check(Calendar time) {
        return TimeUtils.checkMasks(time, hours, days_of_week, months, days_of_month);
    }

    public boolean check(int yy, int mm, int dm, int hh) {
        // The minute is set to zero, so only the hour counts.
        Calendar time = new GregorianCalendar(yy, mm, dm, hh, 0);
        return this.check(time);
    }

    public boolean check_month(int mm) {
        boolean value = true;
        if (months > 0) {
            // Bit mm stands for month mm: months=6 (binary 110) passes mm=1 and mm=2 and fails
            // mm=0, and months=0 passes every month.
            value = (months & (1 << mm)) > 0;
        }
        return value;
    }
}
