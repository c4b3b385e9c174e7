/*
 * Keeps a job's calendar schedule as one bit mask per field and finds the next moment after a
 * given time that every mask accepts. The setters turn "*" into a full mask or pass a value list
 * to Utils.enumToMask, with years first shifted so that FIRST_YEAR is bit 0. next walks from year
 * down to second. Each field keeps its current value if its bit is set, or jumps to the next set
 * bit, or rolls the coarser field forward and restarts. The Calendar passed in is changed in place
 * and returned.
 */
package ru.seltevo.oss.kernel.job.server;

import java.util.Calendar;
import java.util.List;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * <h3>Назначение</h3>
 * <p>Календарное расписание выполнения задания</p>
 */
class JobCalendar {
	/*
	 * Значения хранятся в виде битовых масок.
	 */

	private static final int FIRST_YEAR = 2000;

	/**
	 * Bit i stands for year FIRST_YEAR + i, so 2025 is 1L << 25.
	 */
	private long year; // значение начинается с FIRST_YEAR
	private long month; // значение от 0 до 11
	private long dayOfMonth; // значение от 1 до 31
	private long dayOfWeek; // значение от 1 (SUNDAY) до 7 (SATURDAY)
	private long hour;
	private long minute;
	private long second;


	/**
	 * All 64 bits are set, so any value of any field matches.
	 */
	private static final long FULL = -1;

	/**
	 * Only the year mask treats 0, its value before setYear is called, as matching every year. A
	 * zero mask in any other field matches nothing.
	 */
	private boolean containsYear(int year) {
		return this.year == 0 || ((this.year & (1L << (year - FIRST_YEAR))) != 0);
	}

	/**
	 * An unset year mask just moves to midnight of 1 January next year. Otherwise the first set
	 * bit above the current year gives the new year, and null means no later year is scheduled.
	 */
	private Calendar nextYear(Calendar calendar) {
		if (year == 0) {
			TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.add(Calendar.YEAR, 1);
			return calendar;
		}
		int year = calendar.get(Calendar.YEAR);
		for (int i = year - FIRST_YEAR + 1; i < 80; i++) {
			if ((this.year & (1L << i)) != 0) {
				TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, 0);
				calendar.set(Calendar.YEAR, FIRST_YEAR + i);
				return calendar;
			}
		}
		return null;
	}

	private boolean containsMonth(int month) {
		return (this.month & (1L << month)) != 0;
	}

	private Calendar nextMonth(Calendar calendar) {
		int month = calendar.get(Calendar.MONTH);
		for (int i = month + 1; i < 12; i++) {
			if ((this.month & (1L << i)) != 0) {
				TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, i);
				return calendar;
			}
		}
		return null;
	}

	/**
	 * A day passes if either the day-of-month or the day-of-week mask has its bit set. With day of
	 * month 1 and day of week 2, every first of the month and every Monday both qualify.
	 */
	private boolean containsDay(int dayOfMonth, int dayOfWeek) {
		return ((this.dayOfMonth & (1L << dayOfMonth)) != 0) || ((this.dayOfWeek & (1L << dayOfWeek)) != 0);
	}

	/**
	 * Steps forward one day at a time up to the month's last day, so i always equals the day just
	 * reached. A null result tells next to roll into the following month.
	 */
	private Calendar nextDay(Calendar calendar) {
		TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = day + 1; i <= maxDay; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if ((this.dayOfWeek & (1L << dayOfWeek)) != 0) {
				return calendar;
			}
			if ((dayOfMonth & (1L << i)) != 0) {
				return calendar;
			}
		}
		return null;
	}

	private boolean containsHour(int hour) {
		return (this.hour & (1L << hour)) != 0;
	}

	/**
	 * Scans only later hours of the same day and clears the minutes and smaller fields on a hit. A
	 * null result makes next move to the following day.
	 */
	private Calendar nextHour(Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int maxHour = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
		for (int i = hour + 1; i <= maxHour; i++) {
			if ((this.hour & (1L << i)) != 0) {
				TimeUtils.clear_MIN_MIL_SEC(calendar);
				calendar.set(Calendar.HOUR_OF_DAY, i);
				return calendar;
			}
		}
		return null;
	}

	private boolean containsMinute(int minute) {
		return (this.minute & (1L << minute)) != 0;
	}

	private Calendar nextMinute(Calendar calendar) {
		int minute = calendar.get(Calendar.MINUTE);
		int maxMinute = calendar.getActualMaximum(Calendar.MINUTE);
		for (int i = minute + 1; i <= maxMinute; i++) {
			if ((this.minute & (1L << i)) != 0) {
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MINUTE, i);
				return calendar;
			}
		}
		return null;
	}

	private boolean containsSecond(int second) {
		return (this.second & (1L << second)) != 0;
	}

	private Calendar nextSecond(Calendar calendar) {
		int second = calendar.get(Calendar.SECOND);
		int maxSecond = calendar.getActualMaximum(Calendar.SECOND);
		for (int i = second + 1; i <= maxSecond; i++) {
			if ((this.second & (1L << i)) != 0) {
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.SECOND, i);
				return calendar;
			}
		}
		return null;
	}

	/**
	 * Adds one second first so the given moment itself is never returned. Example with hour 9,
	 * minute 0, second 0 and "*" elsewhere, starting at 10:00:00: 10:00:01 fails the hour check
	 * and no later hour exists, so the time goes to 00:00:00 of the next day. The next pass moves
	 * to 09:00:00, whose minute and second bits are set, and that is returned.
	 */
	public Calendar next(Calendar calendar) {
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.SECOND, 1);
		// years
		while ((containsYear(calendar.get(Calendar.YEAR))) || (nextYear(calendar) != null)) {
			// months
			if ((!containsMonth(calendar.get(Calendar.MONTH))) && (nextMonth(calendar) == null)) {
				// No scheduled month is left this year, so the walk starts again from midnight of
				// 1 January next year. Each continue rechecks all fields from the year down,
				// because the roll-over may have changed them.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, 0);
				calendar.add(Calendar.YEAR, 1);
				continue;
			}
			// days
			if ((!containsDay(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK))) && (nextDay(calendar) == null)) {
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, 1);
				continue;
			}
			// hours
			if ((!containsHour(calendar.get(Calendar.HOUR_OF_DAY))) && (nextHour(calendar) == null)) {
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				continue;
			}
			// minutes
			if ((!containsMinute(calendar.get(Calendar.MINUTE))) && (nextMinute(calendar) == null)) {
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				continue;
			}
			// seconds
			if ((containsSecond(calendar.get(Calendar.SECOND))) || (nextSecond(calendar) != null)) {
				return calendar;
			}
			calendar.set(Calendar.SECOND, 0);
			calendar.add(Calendar.MINUTE, 1);
		}
		return null;
	}

	/**
	 * For example, "2024,2025" becomes 24 and 25 before being turned into the mask, since bit 0
	 * stands for FIRST_YEAR.
	 */
	public void setYear(String year) {
		if ("*".equals(year.trim())) {
			this.year = FULL;
			return;
		}
		List<Integer> result = Utils.toIntegerList(year);
		for (int i = 0, size = result.size(); i < size; i++) {
			result.set(i, result.get(i) - FIRST_YEAR);
		}
		this.year = Utils.enumToMask(Utils.toString(result));
	}

	public void setMonth(String month) {
		if ("*".equals(month.trim())) {
			this.month = FULL;
			return;
		}
		this.month = Utils.enumToMask(month);
	}

	public void setDayOfMonth(String dayOfMonth) {
		if ("*".equals(dayOfMonth.trim())) {
			this.dayOfMonth = FULL;
			return;
		}
		this.dayOfMonth = Utils.enumToMask(dayOfMonth);
	}

	public void setDayOfWeek(String dayOfWeek) {
		if ("*".equals(dayOfWeek.trim())) {
			this.dayOfWeek = FULL;
			return;
		}
		this.dayOfWeek = Utils.enumToMask(dayOfWeek);
	}

	public void setHour(String hour) {
		if ("*".equals(hour.trim())) {
			this.hour = FULL;
			return;
		}
		this.hour = Utils.enumToMask(hour);
	}

	public void setMinute(String minute) {
		if ("*".equals(minute.trim())) {
			this.minute = FULL;
			return;
		}
		this.minute = Utils.enumToMask(minute);
	}

	public void setSecond(String second) {
		if ("*".equals(second.trim())) {
			this.second = FULL;
			return;
		}
		this.second = Utils.enumToMask(second);
	}
}
