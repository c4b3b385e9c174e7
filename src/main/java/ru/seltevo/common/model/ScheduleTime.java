/*
 * Keeps a schedule as five bit masks (month, day, hour, day of week, minute) and turns it into a
 * CSV line, back from one, and into a Russian text description. The text is built by joining the
 * month, day, weekday and time parts with "; ". Any part whose mask is zero is skipped. Matching a
 * moment against the masks is left to TimeUtils.checkMasks. The three string fields are recomputed
 * on each getter call, and their setters discard what they are given.
 */
package ru.seltevo.common.model;

import java.util.Calendar;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ScheduleTime {

    /**
     * Zero in any mask means that unit adds no text to the description.
     */
    private int month = 0;

    private int day = 0;

    private int hour = 0;

    private int dayOfWeek = 0;

    private long min = 0;

    private String humanReadable = "";
    private String humanReadableWithoutTime = "";
    private String dayOfWeekAsString = "";

    public ScheduleTime() {
    }

    /**
     * Copies only the five masks; the text fields are rebuilt on demand anyway.
     */
    public ScheduleTime(ScheduleTime st) {
        this(st.getMonth(), st.getDay(), st.getHour(), st.getDayOfWeek(), st.getMin());
    }

    public ScheduleTime(int month, int day, int hour, int dayOfWeek, long min) {
        super();
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.dayOfWeek = dayOfWeek;
        this.min = min;
    }

    /**
     * Presents schedule time as csv line.
     *
     * @return min,hour,day,dayOfWeek,month
     */
    public static String serialize(ScheduleTime st) {
        // A null schedule serializes to an empty string, and deserialize turns a blank string back
        // into null, so null round-trips.
        if (st == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        result.append(st.min);
        result.append(',');
        result.append(st.hour);
        result.append(',');
        result.append(st.day);

        result.append(',');
        result.append(st.dayOfWeek);
        result.append(',');
        result.append(st.month);
        return result.toString();
    }

    /**
     * Reads fields by position in the order serialize writes them (min, hour, day, dayOfWeek,
     * month) and reorders them into the constructor's order (month, day, hour, dayOfWeek, min).
     * The line must hold at least five comma-separated fields.
     */
    public static ScheduleTime deserialize(String str) {
        if (Utils.isBlankString(str)) {
            return null;
        }
        String[] result = str.split(",");
        return new ScheduleTime(
                Utils.parseInt(result[4]),
                Utils.parseInt(result[2]),
                Utils.parseInt(result[1]),
                Utils.parseInt(result[3]),
                Utils.parseLong(result[0]));
    }

    /**
     * The public form always includes hours and minutes; the variant without time is reached only
     * through getHumanReadableWithoutTime.
     */
    public static String toHumanReadable(ScheduleTime time) {
        return toHumanReadable(time, true);
    }

    /**
     * Строит человекопонятное представление расписания
     */
    private static String toHumanReadable(ScheduleTime time, boolean hoursAndMins) {
        if (time == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(100);
        // месяцы
        result.append(processMonth(time.month));
        // дни
        String days = processDay(time.day);
        // The separator goes in only when text already exists and the new part is non-empty, so
        // zero masks leave no stray "; ".
        if (result.length() > 0 && days.length() > 0) {
            result.append("; ");
        }
        result.append(days);
        // дни недели
        String daysOfWeek = processDayOfWeek(time.dayOfWeek);
        if (result.length() > 0 && daysOfWeek.length() > 0) {
            result.append("; ");
        }
        result.append(daysOfWeek);
        if (hoursAndMins) {
            // время
            String hourAndMinutes = processHourAndMinute(time.hour, time.min);
            if (result.length() > 0 && hourAndMinutes.length() > 0) {
                result.append("; ");
            }
            result.append(hourAndMinutes);
            // With every part empty the result becomes каждую минуту. This fallback sits inside
            // the time branch, so without time an all-zero schedule yields an empty string.
            if (result.length() == 0) {
                result.append("каждую минуту");
            }
        }
        return result.toString();
    }

    /**
     * Представление часов и минут.
     */
    private static String processHourAndMinute(int hour, long min) {
        // Each mask is expanded by Utils.maskToEnum into a comma-separated list; an empty entry in
        // the hour list means no hour is given.
        String[] hours = Utils.maskToEnum(hour).split(",");
        String[] minutes = Utils.maskToEnum(min).split(",");
        String appender = " минут каждого часа";
        boolean needAppender = false;
        StringBuilder result = new StringBuilder();
        result.append("в ");
        for (String hh : hours) {
            boolean hhBlank = Utils.isBlankString(hh);
            // Without an hour the minutes are printed bare, and the tail " минут каждого часа" is
            // added once at the end instead of "hh:" prefixes.
            if (hhBlank) {
                needAppender = true;
            }
            for (String mm : minutes) {
                boolean mmBlank = Utils.isBlankString(mm);
                // No hour and no minute means there is nothing to describe, so the whole time part
                // is dropped.
                if (mmBlank && hhBlank) {
                    return "";
                }
                // Every hour entry is paired with every minute entry, so hours h1, h2 with minute
                // m give "h1:m, h2:m"; a missing minute prints as 00.
                if (!hhBlank) {
                    result.append(hh);
                    result.append(":");
                }
                result.append(mmBlank ? "00" : mm);
                result.append(", ");
            }
        }
        if (needAppender) {
            // Drops the trailing ", " left after the last entry before appending the tail.
            result.setLength(result.length() - 2);
            result.append(appender);
            return result.toString();
        } else {
            return (result.length() > 0 ? result.substring(0, result.length() - 2) : "");
        }
    }

    /**
     * Представление дней недели.
     */
    private static String processDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return "";
            default:
                // Bits 0 to 6 map to TimeUtils.weekDayName[0] to [6]; higher bits are ignored.
                return processNames(dayOfWeek, 7, "по ", TimeUtils.weekDayName);
        }
    }

    /**
     * Представление дней.
     */
    private static String processDay(int day) {
        switch (day) {
            case 0:
                return "";
            default:
                // Days use the range form: bit i stands for day i+1, and bits 0 to 30 are
                // examined.
                return processNumbers(day, 1, 31, "по ", " числам");
        }
    }

    /**
     * Представление месяцев.
     */
    private static String processMonth(int month) {
        switch (month) {
            case 0:
                return "";
            default:
                return processNames(month, 12, "каждый ", TimeUtils.monthNames);
        }
    }

    /**
     * Lists values[i] for each set bit i below maximum and adds the prefix once. For example, mask
     * 5 (bits 0 and 2) gives prefix + values[0] + ", " + values[2]. The values array needs an
     * entry for each set bit below maximum.
     */
    private static String processNames(int value, int maximum, String prefix, String[] values) {
        StringBuilder sresult = new StringBuilder();
        for (int i = 0; i < maximum; i++) {
            if ((value >> i & 1) > 0) {
                if (sresult.length() == 0) {
                    sresult.append(prefix);
                }
                sresult.append(values[i] + ", ");
            }
        }
        String result = "";
        if (sresult.length() > 0) {
            // Removes the final ", " after the last name.
            result = sresult.substring(0, sresult.length() - 2);
        }
        return result;
    }

    /**
     * Compresses runs of set bits into ranges, shifting each bit index by add. With add 1 and mask
     * 23 (bits 0, 1, 2, 4), bits 0 to 2 form a run printed as "1-3" and bit 4 starts a new run
     * "5", giving prefix + "1-3, 5" + suffix. A run of exactly two bits prints as a pair, so bits
     * 0 and 1 give "1, 2".
     */
    private static String processNumbers(int value, int add, int maximum, String prefix, String suffix) {
        int first = -1, last = -1;
        StringBuilder semiResult = new StringBuilder();
        for (int i = 0; i <= maximum; i++) {
            // The extra pass at i == maximum reads no bit; it only forces the last open run to be
            // closed.
            boolean loopTick = i == maximum;
            if (loopTick || (value >> i & 1) > 0) { // пришла новая единица
                // A run closes when a set bit does not follow the previous one, or at the final
                // pass. A single-bit run needs no closing number, only the separator.
                if (first != -1 && (loopTick || last + 1 != i)) { // закрыть участок и начать новый
                    if (first != last) {
                        if (first != last - 1) {
                            semiResult.append("-");
                        } else {
                            semiResult.append(", ");
                        }
                        semiResult.append(last + add);
                    }
                    semiResult.append(", ");
                    // first = -1 marks that no run is open, so the next set bit starts a new one.
                    first = -1;
                    last = i;
                }
                if (!loopTick) {
                    if (first == -1) {
                        first = i;
                        semiResult.append(first + add);
                    }
                    last = i;
                }
            }
        }
        String result = "";
        if (semiResult.length() > 0) {
            result = prefix + semiResult.substring(0, semiResult.length() - 2) + suffix;
        }
        return result;
    }

    /**
     * TimeUtils.checkMasks takes the masks in the order hour, dayOfWeek, month, day, min, which
     * differs from the constructor's order.
     */
    public boolean isTimeTick(Calendar time) {
        return TimeUtils.checkMasks(time, hour, dayOfWeek, month, day, min);
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public String getHumanReadable() {
        // Recomputed on every call, so the stored field only holds a copy of the last result.
        humanReadable = toHumanReadable(this);
        return humanReadable;
    }

    public void setHumanReadable(String s) {
    }

    public String getHumanReadableWithoutTime() {
        humanReadableWithoutTime = toHumanReadable(this, false);
        return humanReadableWithoutTime;
    }

    public void setHumanReadableWithoutTime(String s) {
    }

    public String getDayOfWeekAsString() {
        // Derived from the weekday mask by Utils.unpackValues on each call, like the other text
        // getters.
        dayOfWeekAsString = Utils.unpackValues(dayOfWeek, 1);
        return dayOfWeekAsString;
    }

    public void setDayOfWeekAsString(String s) {
    }
}
