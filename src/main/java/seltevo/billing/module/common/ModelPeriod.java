/*
 * Computes period boundaries: the first or last day of a week, month or year shifted by whole
 * periods from a given date. mode picks the unit for stepping to the previous or next period,
 * subMode picks a fixed last, current or next period, and resetDetectMode infers mode from a pair
 * of dates. Each result is a new Calendar from Calendar.getInstance set to the given date's time,
 * so the argument is left unchanged and the time of day is kept.
 */
package seltevo.billing.module.common;

import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Модель расчёта периода по определённым критериям
 */
class ModelPeriod
{
    // режимы периода
    public static final int MODE_NONE = 0;
    public static final int MODE_WEEK = 1;
    public static final int MODE_MONTH = 2;
    public static final int MODE_YEAR = 3;

    // отдельные периоды
    public static final int SUB_MODE_NONE = 0;
    // прошлая неделя
    public static final int SUB_MODE_LAST_WEEK = 1;
    // текущая неделя
    public static final int SUB_MODE_CURRENT_WEEK = 2;
    // следующая неделя
    public static final int SUB_MODE_NEXT_WEEK = 3;

    public static final int SUB_MODE_LAST_MONTH = 4;
    public static final int SUB_MODE_CURRENT_MONTH = 5;
    public static final int SUB_MODE_NEXT_MONTH = 6;

    public static final int SUB_MODE_LAST_YEAR = 7;
    public static final int SUB_MODE_CURRENT_YEAR = 8;
    public static final int SUB_MODE_NEXT_YEAR = 9;

    private int mode = ModelPeriod.MODE_NONE;
    private int subMode = ModelPeriod.SUB_MODE_NONE;

    /**
     * Получение границ периода для определённого сабМода
     *
     * @param calendar  текущая дата
     * @param begin     если требуется "начало периода"
     */
    public Calendar getDateSubMode(Calendar calendar, boolean begin) throws BGException
    {
        // Each sub-mode maps to a unit and a delta of -1, 0 or 1; SUB_MODE_NONE and unknown values
        // throw.
        switch( subMode )
        {
            case ModelPeriod.SUB_MODE_LAST_WEEK:
                return getWeek(calendar, -1, begin);

            case ModelPeriod.SUB_MODE_CURRENT_WEEK:
                return getWeek(calendar, 0, begin);

            case ModelPeriod.SUB_MODE_NEXT_WEEK:
                return getWeek(calendar, 1, begin);

            case ModelPeriod.SUB_MODE_LAST_MONTH:
                return getMonth(calendar, -1, begin);

            case ModelPeriod.SUB_MODE_CURRENT_MONTH:
                return getMonth(calendar, 0, begin);

            case ModelPeriod.SUB_MODE_NEXT_MONTH:
                return getMonth(calendar, 1, begin);

            case ModelPeriod.SUB_MODE_LAST_YEAR:
                return getYear(calendar, -1, begin);

            case ModelPeriod.SUB_MODE_CURRENT_YEAR:
                return getYear(calendar, 0, begin);

            case ModelPeriod.SUB_MODE_NEXT_YEAR:
                return getYear(calendar, 1, begin);
            default:
                throw new BGException(" wrong period from mode");
        }
    }

    /**
     * Получение границ периода для определённого Мода.
     *
     * forward = true - "следующий" период, false - "предыдущий"
     */
    public Calendar getDateToMode(Calendar calendar, boolean forward, boolean begin) throws BGException
    {
        // MODE_NONE returns null instead of throwing, so callers must handle a null date; the
        // other modes step one period back or forward.
        switch( mode )
        {
            case ModelPeriod.MODE_NONE:
                return null;

            case ModelPeriod.MODE_WEEK:
                return getWeek(calendar, forward ? 1 : -1, begin);

            case ModelPeriod.MODE_MONTH:
                return getMonth(calendar, forward ? 1 : -1, begin);

            case ModelPeriod.MODE_YEAR:
                return getYear(calendar, forward ? 1 : -1, begin);

            default:
                throw new BGException(" wrong period from mode");
        }
    }

    private Calendar getWeek(Calendar calendar, int delta, boolean begin)
    {
        Calendar date = Calendar.getInstance();
        date.setFirstDayOfWeek(Calendar.MONDAY);
        date.setTime(calendar.getTime());

        // Whole weeks are added first, which keeps the weekday, and then the day is moved within
        // that week. Example: from a Wednesday the 10th with delta -1 and begin false, the add
        // gives Wednesday the 3rd, and the end is Sunday the 7th.
        date.add(Calendar.WEEK_OF_YEAR, delta);
        // The week runs Monday to Sunday regardless of locale, so a Sunday belongs to the week
        // that began on the Monday before it.
        date.set(Calendar.DAY_OF_WEEK, begin ? Calendar.MONDAY : Calendar.SUNDAY);

        return date;
    }

    private Calendar getMonth(Calendar calendar, int delta, boolean begin)
    {
        return getDate(calendar, delta, begin, Calendar.MONTH, Calendar.DAY_OF_MONTH);
    }

    private Calendar getYear(Calendar calendar, int delta, boolean begin)
    {
        return getDate(calendar, delta, begin, Calendar.YEAR, Calendar.DAY_OF_YEAR);
    }

    private Calendar getDate(Calendar calendar, int delta, boolean begin, int field, int subField)
    {
        Calendar date = Calendar.getInstance();
        date.setTime(calendar.getTime());

        date.add(field, delta);
        // The field is shifted before the day is set, so getActualMaximum sees the target period's
        // length. Example: from day 31 with delta -1 into a 30-day month, add clamps to day 30;
        // the end is day 30, the begin day 1.
        date.set(subField, begin ? 1 : date.getActualMaximum(subField));

        return date;
    }

    public Calendar daysOperation(Calendar calendar, boolean add, int countDays)
    {
        Calendar date = Calendar.getInstance();
        date.setTime(calendar.getTime());
        // A negative countDays reverses the direction; DAY_OF_YEAR addition rolls over into
        // adjacent years.
        date.add(Calendar.DAY_OF_YEAR, add ? countDays : -countDays);

        return date;
    }

    public int getSubMode()
    {
        return subMode;
    }

    public void setSubMode(int subMode)
    {
        // Any int is stored; getDateSubMode throws later for values it does not know.
        this.subMode = subMode;
    }
    public void resetSubMode()
    {
        this.subMode = ModelPeriod.SUB_MODE_NONE;
    }


    public int getMode()
    {
        return mode;
    }
    public void setMode(int mode)
    {
        // Any int is stored; getDateToMode throws later for values it does not know.
        this.mode = mode;
    }
    public void resetMode()
    {
        this.mode = ModelPeriod.MODE_NONE;
    }

    /**
     * По указанным границам определяем режим периода.
     *
     * Порядок:
     * 0) если хоть одна дата null, то режим не определяется
     *
     * 1.1) дата начала - первое число месяца. Тогда
     * 1.1.1) если дата начала 1 января, а дата окончания 31 декабря того же года, то режим - год;
     * 1.1.2) если дата окончания - последний день того же месяца того же года, то режим - месяц
     */
    public void resetDetectMode(Calendar dateFrom, Calendar dateTo)
    {
        // Both modes are cleared first, so every early return leaves MODE_NONE; subMode is never
        // inferred here.
        mode = ModelPeriod.MODE_NONE;
        subMode = ModelPeriod.SUB_MODE_NONE;

        // 0)
        if (dateFrom==null || dateTo==null)
            return;

        // 1.1)
        if (dateFrom.get(Calendar.DAY_OF_MONTH)==1)
        {
            // 1.1.1)
            if (dateFrom.get(Calendar.MONTH)==Calendar.JANUARY
                && dateTo.get(Calendar.DAY_OF_MONTH)==31
                && dateTo.get(Calendar.MONTH)==Calendar.DECEMBER)
                if (dateTo.get(Calendar.YEAR)==dateFrom.get(Calendar.YEAR))
                {
                    // The year test runs before the month test. Day 1 of January to day 31 of
                    // December in a different year falls through and then fails the month test.
                    mode = ModelPeriod.MODE_YEAR;
                    return;
                }

            // 1.1.2)
            if (dateTo.get(Calendar.DAY_OF_MONTH)==dateTo.getActualMaximum(Calendar.DAY_OF_MONTH))
                if (dateTo.get(Calendar.MONTH)==dateFrom.get(Calendar.MONTH)
                        && dateTo.get(Calendar.YEAR)==dateFrom.get(Calendar.YEAR))
                {
                    // Example: day 1 to the last day of the same month and year, such as 1 to 28
                    // February in a non-leap year, gives MODE_MONTH; a range over several months
                    // stays MODE_NONE.
                    mode = ModelPeriod.MODE_MONTH;
                    return;
                }

        }
    }
}
