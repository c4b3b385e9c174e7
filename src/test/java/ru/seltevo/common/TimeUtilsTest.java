/*
 * Checks TimeUtils conversions, parsing, formatting, day-level comparisons, ranges with open (null
 * or 0) bounds, the share of an accounting period, and time masks. The test also runs TimeLimits,
 * whose minute masks must agree with TimeUtils.checkMasks. All dates are built by the cal and date
 * helpers in the default time zone with zero seconds, so the expected values are computed the same
 * way as the inputs.
 */
package ru.seltevo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import seltevo.billing.server.tariff.TimeLimits;

import ru.seltevo.bgbilling.common.BGMessageException;

public class TimeUtilsTest
{
	private static Calendar cal( int year, int month, int day, int hour, int minute )
	{
		// Months are passed from 1 as people write them, while GregorianCalendar counts them from
		// 0.
		return new GregorianCalendar( year, month - 1, day, hour, minute );
	}

	private static Date date( int year, int month, int day, int hour, int minute )
	{
		return cal( year, month, day, hour, minute ).getTime();
	}

	@Test
	public void conversionsPassNullAndCutTime()
	{
		assertNull( TimeUtils.convertDateToSqlDate( null ) );
		assertNull( TimeUtils.convertDateToCalendar( null ) );
		assertNull( TimeUtils.convertDateToLocalDate( null ) );
		assertNull( TimeUtils.convertLocalDateToDate( null ) );
		assertNull( TimeUtils.convertTimestampToLocalDateTime( null ) );
		assertNull( TimeUtils.convertCalendarToSqlDate( null ) );

		// Adding 456 ms makes 400 able to check that the milliseconds are cut.
		Date noon = new Date( date( 2024, 3, 15, 12, 30 ).getTime() + 456 );
		assertEquals( java.sql.Date.valueOf( "2024-03-15" ), TimeUtils.convertDateToSqlDate( noon ) );
		assertEquals( LocalDate.of( 2024, 3, 15 ), TimeUtils.convertDateToLocalDate( java.sql.Date.valueOf( "2024-03-15" ) ) );
		assertEquals( 0, TimeUtils.convertDateToTimestampSeconds( noon ).getTime() % 1000 );

		// Period items: start of day, inclusive end of day, 0 for an open bound.
		Calendar util = new GregorianCalendar();
		// The "from" item is the start of the day; the "to" item is the next midnight less 1 ms,
		// so the whole last day is included.
		assertEquals( date( 2024, 3, 15, 0, 0 ).getTime(), TimeUtils.convertDateToMillisFrom( util, noon ) );
		assertEquals( date( 2024, 3, 16, 0, 0 ).getTime() - 1, TimeUtils.convertDateToMillisTo( util, noon ) );
		assertEquals( 0, TimeUtils.convertDateToMillisTo( util, null ) );
	}

	@Test
	public void parsingGivesNullForBlankOrBadText()
	{
		// The one-argument parse uses the dd.MM.yyyy form; the 29th of February exists only in a
		// leap year.
		assertEquals( date( 2024, 2, 29, 0, 0 ), TimeUtils.convertStringToDate( "29.02.2024" ) );
		assertEquals( date( 2024, 2, 29, 10, 5 ), TimeUtils.parseDate( "2024-02-29 10:05", "yyyy-MM-dd HH:mm" ) );
		assertNull( TimeUtils.parseDate( null, "dd.MM.yyyy" ) );
		assertNull( TimeUtils.parseDate( " ", "dd.MM.yyyy" ) );
		assertNull( TimeUtils.parseDate( "abc", "dd.MM.yyyy" ) );
		// A day past the month's end gives null instead of rolling into March.
		assertNull( TimeUtils.parseDate( "31.02.2024", "dd.MM.yyyy" ) );
		assertNull( TimeUtils.parseCalendar( "", "dd.MM.yyyy" ) );
		assertEquals( LocalDate.of( 2024, 1, 5 ), TimeUtils.parseLocalDate( "05.01.2024" ) );
		// parseLocalDate accepts only the dotted form, so ISO text gives null.
		assertNull( TimeUtils.parseLocalDate( "2024-01-05" ) );
	}

	@Test
	public void formats()
	{
		Date d = date( 2024, 1, 5, 7, 8 );
		assertEquals( "05.01.2024", TimeUtils.formatDate( d ) );
		assertEquals( "05.01.2024 07:08:00", TimeUtils.formatFullDate( d ) );
		assertEquals( "2024-01-05", TimeUtils.formatSQLDate( TimeUtils.convertDateToCalendar( d ) ) );
		assertEquals( "05.01.2024 - ...", TimeUtils.formatPeriod( d, null ) );
		assertEquals( "", TimeUtils.formatDate( (Date)null ) );
		// 3665 s is 1 h, 1 min and 5 s; from a whole day up, a day count is put in front, as
		// 172801 s shows at 433.
		assertEquals( "01:01:05", TimeUtils.formatDeltaTime( 3665 ) );
		assertEquals( "2 д. 00:00:01", TimeUtils.formatDeltaTime( 2 * 86400 + 1 ) );
	}

	@Test
	public void pluralForms()
	{
		// The plural form follows the last digits: 1 and 21 take one form, 3 takes another, and 5,
		// 11 and 14 take a third.
		assertEquals( "1 месяц", TimeUtils.formatCount( Calendar.MONTH, 1 ) );
		assertEquals( "3 месяца", TimeUtils.formatCount( Calendar.MONTH, 3 ) );
		assertEquals( "11 месяцев", TimeUtils.formatCount( Calendar.MONTH, 11 ) );
		assertEquals( "21 день", TimeUtils.formatCount( Calendar.DAY_OF_MONTH, 21 ) );
		assertEquals( "14 недель", TimeUtils.formatCount( Calendar.WEEK_OF_YEAR, 14 ) );
		assertEquals( "5 лет", TimeUtils.formatCount( Calendar.YEAR, 5 ) );
	}

	@Test
	public void comparisonsUseTheDayOnly()
	{
		Date morning = date( 2024, 3, 15, 1, 0 );
		Date evening = date( 2024, 3, 15, 23, 0 );
		// Both times fall on the same day, so neither is before the other and "before or equal"
		// holds either way.
		assertFalse( TimeUtils.dateBefore( morning, evening ) );
		assertTrue( TimeUtils.dateBeforeOrEq( evening, morning ) );
		assertTrue( TimeUtils.dateEqual( cal( 2024, 3, 15, 1, 0 ), cal( 2024, 3, 15, 23, 0 ) ) );
		assertTrue( TimeUtils.dateBefore( evening, date( 2024, 3, 16, 0, 0 ) ) );
		// A null (open) date is never before anything; two nulls are equal.
		assertFalse( TimeUtils.dateBefore( null, morning ) );
		assertTrue( TimeUtils.dateEqual( (Date)null, null ) );
		assertFalse( TimeUtils.dateEqual( morning, null ) );

		// compare ignores fields below the given one: 10:05 and 10:59 share hour 10 and count as
		// equal, while hour 11 is later.
		assertEquals( 0, TimeUtils.compare( cal( 2024, 3, 15, 10, 5 ), cal( 2024, 3, 15, 10, 59 ), Calendar.HOUR_OF_DAY ) );
		assertEquals( -1, TimeUtils.compare( cal( 2024, 3, 15, 10, 5 ), cal( 2024, 3, 15, 11, 0 ), Calendar.HOUR_OF_DAY ) );
		assertEquals( 0, TimeUtils.compare( cal( 2024, 3, 1, 0, 0 ), cal( 2024, 3, 31, 0, 0 ), Calendar.MONTH ) );
		// From 23:00 on the 1st to midnight on the 1st of the next month is 30 days and 1 hour,
		// yet the result is 31, as the calendar dates differ by 31 days.
		assertEquals( 31, TimeUtils.daysDelta( cal( 2024, 3, 1, 23, 0 ), cal( 2024, 4, 1, 0, 0 ) ) );
		// Counted by month numbers only, from December to January of the year after next is 13,
		// whatever the days.
		assertEquals( 13, TimeUtils.monthsDelta( date( 2023, 12, 31, 0, 0 ), date( 2025, 1, 1, 0, 0 ) ) );
	}

	@Test
	public void rangesWithOpenBounds() throws Exception
	{
		Date from = date( 2024, 3, 1, 0, 0 );
		Date to = date( 2024, 3, 31, 0, 0 );
		// The range end covers its whole day, so 18:00 on the last day is inside and the next
		// midnight is not.
		assertTrue( TimeUtils.dateInRange( date( 2024, 3, 31, 18, 0 ), from, to ) );
		assertFalse( TimeUtils.dateInRange( date( 2024, 4, 1, 0, 0 ), from, to ) );
		assertTrue( TimeUtils.dateInRange( date( 2030, 1, 1, 0, 0 ), from, null ) );
		// A null date is outside even a fully open range.
		assertFalse( TimeUtils.dateInRange( (Date)null, null, null ) );

		// A closed period fits inside a range with an open end; an open-ended period at 479 cannot
		// fit inside a closed range.
		assertTrue( TimeUtils.periodInRange( date( 2024, 3, 5, 0, 0 ), to, from, null ) );
		assertFalse( TimeUtils.periodInRange( date( 2024, 3, 5, 0, 0 ), null, from, to ) );

		// An open end and an end on the start day both pass; only an end before the start throws.
		TimeUtils.checkPeriod( from, null );
		TimeUtils.checkPeriod( from, from );
		assertThrows( BGMessageException.class, () -> TimeUtils.checkPeriod( to, from ) );
	}

	@Test
	public void monthStartEndAndShifts()
	{
		Calendar c = cal( 2024, 2, 10, 15, 30 );
		// The start and end of the month come back at midnight; February of a leap year ends on
		// the 29th.
		assertEquals( cal( 2024, 2, 1, 0, 0 ), TimeUtils.getStartMonth( c ) );
		assertEquals( cal( 2024, 2, 29, 0, 0 ), TimeUtils.getEndMonth( c ) );
		// Neither call changes the calendar passed in.
		assertEquals( cal( 2024, 2, 10, 15, 30 ), c );
		// plusPeriod works on a copy.
		assertEquals( cal( 2024, 3, 10, 15, 30 ), TimeUtils.plusPeriod( c, Calendar.MONTH, 1 ) );
		assertEquals( cal( 2024, 2, 10, 15, 30 ), c );
		// The next day after the 29th of February is the 1st of March, and the time of day is
		// kept.
		assertEquals( date( 2024, 3, 1, 15, 30 ), TimeUtils.getNextDay( date( 2024, 2, 29, 15, 30 ) ) );
		// "unlim" gives null, the open end used elsewhere in these ranges.
		assertNull( TimeUtils.getPeriodTo( LocalDate.of( 2024, 1, 1 ), "unlim", 0 ) );
	}

	@Test
	public void partOfAccountingPeriod()
	{
		Calendar start = cal( 2024, 4, 1, 0, 0 );
		Calendar end = cal( 2024, 4, 30, 0, 0 );
		// April has 30 days, and the 16th through the 30th is 15 of them, so 15 / 30 = 0.5.
		assertEquals( 0.5f, TimeUtils.getPart( cal( 2024, 4, 16, 0, 0 ), null, start, end ), 1e-6 );
		assertEquals( 1f, TimeUtils.getPart( cal( 2024, 1, 1, 0, 0 ), cal( 2024, 12, 31, 0, 0 ), start, end ), 1e-6 );
		// The item ends at noon of day 1, yet that day counts whole, giving 1 / 30.
		assertEquals( 1f / 30, TimeUtils.getPart( null, cal( 2024, 4, 1, 12, 0 ), start, end ), 1e-6 );
		// An item that starts after the period ends gives 0.
		assertEquals( 0f, TimeUtils.getPart( cal( 2024, 5, 1, 0, 0 ), null, start, end ), 1e-6 );

		// Period items in millis: inclusive ends, 0 is open.
		Calendar util = new GregorianCalendar();
		long pFrom = TimeUtils.convertDateToMillisFrom( util, start.getTime() );
		long pTo = TimeUtils.convertDateToMillisTo( util, end.getTime() );
		long mid = TimeUtils.convertDateToMillisFrom( util, date( 2024, 4, 16, 0, 0 ) );
		assertEquals( 0.5f, TimeUtils.getPart( mid, 0, pFrom, pTo ), 1e-6 );
		// With both item bounds 0 (open), the item covers the whole period.
		assertEquals( 1f, TimeUtils.getPart( 0, 0, pFrom, pTo ), 1e-6 );
		assertEquals( 0f, TimeUtils.getPart( pTo + 1, 0, pFrom, pTo ), 1e-6 );
		// An open-ended period that starts where the item starts is covered entirely.
		assertEquals( 1f, TimeUtils.getPart( mid, 0, mid, 0 ), 1e-6 );
		// An hour after a period that ended earlier the same day.
		long hour = date( 2024, 4, 16, 11, 0 ).getTime();
		// The period is the one hour from 11:00, with its end inclusive at +3599999 ms; the item
		// ends 1 ms before that hour, so the share is 0.
		assertEquals( 0f, TimeUtils.getPart( pFrom, hour - 1, hour, hour + 3599999 ), 1e-6 );
	}

	@Test
	public void masksAllowSetBitsAndZeroAllowsAll()
	{
		// Friday, 15 March 2024, 10:20.
		Calendar time = cal( 2024, 3, 15, 10, 20 );
		// A zero mask allows every value of its field.
		assertTrue( TimeUtils.checkMasks( time, 0, 0, 0, 0 ) );
		// Bits count from 0: hour 10 is bit 10, Friday is bit 4 with Monday at bit 0, March is bit
		// 2 with January at bit 0, and day 15 is bit 14 with day 1 at bit 0.
		assertTrue( TimeUtils.checkMasks( time, 1 << 10, 1 << 4, 1 << 2, 1 << 14 ) );
		assertFalse( TimeUtils.checkMasks( time, 1 << 11, 0, 0, 0 ) );
		// 0b0001111 allows Monday through Thursday, so Friday fails.
		assertFalse( TimeUtils.checkMasks( time, 0, 0b0001111, 0, 0 ) );
		assertFalse( TimeUtils.checkMasks( time, 0, 0, 1 << 3, 0 ) );
		assertFalse( TimeUtils.checkMasks( time, 0, 0, 0, 1 << 15 ) );
		// The extra long argument is a minute mask: bit 20 allows minute 20, and bit 40 does not.
		assertTrue( TimeUtils.checkMasks( time, 0, 0, 0, 0, 1L << 20 ) );
		assertFalse( TimeUtils.checkMasks( time, 0, 0, 0, 0, 1L << 40 ) );
		// A time type's minute mask is a long too, as the tariff editor writes it.
		assertFalse( new TimeLimits( "minute_2" ).checkDate( cal( 2024, 3, 15, 10, 33 ) ) );
		// 1L << 40 is beyond the int range, so the mask text must be read as a long for minute 40
		// to pass at 540.
		assertFalse( new TimeLimits( "minute_" + ( 1L << 40 ) ).checkDate( time ) );
		assertTrue( new TimeLimits( "minute_" + ( 1L << 40 ) ).checkDate( cal( 2024, 3, 15, 10, 40 ) ) );
		// Day names start at Monday (index 0), and month names are indexed by the 0-based
		// Calendar.MONTH, so March is index 2.
		assertEquals( "пятницам", TimeUtils.weekDayName[4] );
		assertEquals( "Март", TimeUtils.monthNames[time.get( Calendar.MONTH )] );
	}
}
