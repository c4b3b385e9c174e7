package ru.seltevo.common;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.Period;

/**
 * Date and time helpers. Every conversion returns null for null. Day comparisons ignore the time
 * of day; a null bound of a range or period is open. Dates are read in the JVM's time zone.
 */
public class TimeUtils
{
	/**
	 * These patterns serve both SimpleDateFormat and DateTimeFormatter, which read dd, MM, yyyy,
	 * HH, mm and ss alike.
	 */
	private static final String FORMAT_DATE = "dd.MM.yyyy";
	private static final String FORMAT_FULL_DATE = "dd.MM.yyyy HH:mm:ss";
	private static final String FORMAT_SQL_DATE = "yyyy-MM-dd";

	/**
	 * Indexed by Calendar.MONTH (0 is January).
	 */
	public static final String[] monthNames = { "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август",
		"Сентябрь", "Октябрь", "Ноябрь", "Декабрь" };

	/**
	 * Indexed by the bit of a day-of-week mask: 0 is Monday, 6 is Sunday. Read after "по ".
	 */
	public static final String[] weekDayName = { "понедельникам", "вторникам", "средам", "четвергам", "пятницам",
		"субботам", "воскресеньям" };

	// ---------------------------------------------------------------- conversions

	public static Calendar convertDateToCalendar( Date date )
	{
		if( date == null )
			return null;
		// The calendar is created in the JVM's default zone and locale.
		Calendar result = new GregorianCalendar();
		result.setTime( date );
		return result;
	}

	public static Calendar convertSqlDateToCalendar( java.sql.Date date )
	{
		return convertDateToCalendar( date );
	}

	public static Calendar convertTimestampToCalendar( Timestamp timestamp )
	{
		return convertDateToCalendar( timestamp );
	}

	/**
	 * 0 is an open bound and gives null.
	 */
	public static Calendar convertMillisToCalendar( long millis )
	{
		// 0 marks an open bound, so the epoch instant itself cannot be passed through here.
		return millis == 0 ? null : convertDateToCalendar( new Date( millis ) );
	}

	public static Calendar convertLocalDateToCalendar( LocalDate date )
	{
		return convertDateToCalendar( convertLocalDateToDate( date ) );
	}

	public static Calendar convertLocalDateTimeToCalendar( LocalDateTime dateTime )
	{
		return convertDateToCalendar( convertLocalDateTimeToDate( dateTime ) );
	}

	public static Date convertCalendarToDate( Calendar calendar )
	{
		return calendar == null ? null : calendar.getTime();
	}

	public static Date convertSqlDateToDate( java.sql.Date date )
	{
		return date == null ? null : new Date( date.getTime() );
	}

	public static Date convertTimestampToDate( Timestamp timestamp )
	{
		return timestamp == null ? null : new Date( timestamp.getTime() );
	}

	public static Date convertLocalDateToDate( LocalDate date )
	{
		// This is midnight in the JVM zone. On a day whose start is skipped by a DST change,
		// atStartOfDay gives the first valid time.
		return date == null ? null : Date.from( date.atStartOfDay( zone() ).toInstant() );
	}

	public static Date convertLocalDateTimeToDate( LocalDateTime dateTime )
	{
		// A local time inside a DST gap is moved forward by the length of the gap, and in an
		// overlap the earlier offset is taken.
		return dateTime == null ? null : Date.from( dateTime.atZone( zone() ).toInstant() );
	}

	/**
	 * The result holds the day only, with the time at midnight.
	 */
	public static java.sql.Date convertDateToSqlDate( Date date )
	{
		// Going through LocalDate drops the time in the JVM zone: a Date at 23:30 gives the same
		// day at 00:00.
		return convertLocalDateToSqlDate( convertDateToLocalDate( date ) );
	}

	public static java.sql.Date convertCalendarToSqlDate( Calendar calendar )
	{
		return convertLocalDateToSqlDate( toLocalDate( calendar ) );
	}

	public static java.sql.Date convertLocalDateToSqlDate( LocalDate date )
	{
		return date == null ? null : java.sql.Date.valueOf( date );
	}

	public static Timestamp convertDateToTimestamp( Date date )
	{
		return date == null ? null : new Timestamp( date.getTime() );
	}

	/**
	 * Milliseconds are dropped.
	 */
	public static Timestamp convertDateToTimestampSeconds( Date date )
	{
		// floorDiv rounds down for instants before 1970 too: -1500 ms gives -2000, not -1000.
		return date == null ? null : new Timestamp( Math.floorDiv( date.getTime(), 1000L ) * 1000L );
	}

	public static Timestamp convertCalendarToTimestamp( Calendar calendar )
	{
		return calendar == null ? null : new Timestamp( calendar.getTimeInMillis() );
	}

	public static Timestamp convertLocalDateToTimestamp( LocalDate date )
	{
		return date == null ? null : Timestamp.valueOf( date.atStartOfDay() );
	}

	public static Timestamp convertLocalDateTimeToTimestamp( LocalDateTime dateTime )
	{
		return dateTime == null ? null : Timestamp.valueOf( dateTime );
	}

	public static LocalDate convertDateToLocalDate( Date date )
	{
		// java.sql.Date does not support toInstant, so the millis are read directly.
		return date == null ? null : Instant.ofEpochMilli( date.getTime() ).atZone( zone() ).toLocalDate();
	}

	public static LocalDateTime convertDateToLocalDateTime( Date date )
	{
		return date == null ? null : LocalDateTime.ofInstant( Instant.ofEpochMilli( date.getTime() ), zone() );
	}

	public static LocalDateTime convertTimestampToLocalDateTime( Timestamp timestamp )
	{
		return timestamp == null ? null : timestamp.toLocalDateTime();
	}

	public static LocalDateTime convertSecEpochToLocalDateTime( long seconds )
	{
		// Seconds since the epoch, shown in the JVM zone.
		return LocalDateTime.ofInstant( Instant.ofEpochSecond( seconds ), zone() );
	}

	/**
	 * Start of the day of the date in millis (period item form); 0 for null, an open bound.
	 */
	public static long convertDateToMillisFrom( Calendar utilCalendar, Date date )
	{
		if( date == null )
			return 0;
		utilCalendar.setTime( date );
		// The calendar passed in is overwritten. Midnight is taken in that calendar's own zone.
		clear_HOUR_MIN_MIL_SEC( utilCalendar );
		return utilCalendar.getTimeInMillis();
	}

	/**
	 * Last millisecond of the day of the date (period item form, inclusive); 0 for null, an open
	 * bound.
	 */
	public static long convertDateToMillisTo( Calendar utilCalendar, Date date )
	{
		if( date == null )
			return 0;
		utilCalendar.setTime( date );
		clear_HOUR_MIN_MIL_SEC( utilCalendar );
		// Going one day forward and then back 1 ms gives 23:59:59.999 of the same day, even on a
		// 23- or 25-hour day.
		utilCalendar.add( Calendar.DAY_OF_MONTH, 1 );
		return utilCalendar.getTimeInMillis() - 1;
	}

	// ---------------------------------------------------------------- parsing

	public static DateFormat getDateFormat( String pattern )
	{
		// A new instance is made on every call because SimpleDateFormat must not be shared between
		// threads.
		return new SimpleDateFormat( pattern );
	}

	/**
	 * Null for a blank or unparsable text.
	 */
	public static Date parseDate( String value, String pattern )
	{
		return parseDate( value, pattern, TimeZone.getDefault() );
	}

	public static Date parseDate( String value, String pattern, TimeZone timeZone )
	{
		SimpleDateFormat format = new SimpleDateFormat( pattern );
		// Parsing is strict: a 31st of February gives null instead of rolling over into March.
		format.setLenient( false );
		format.setTimeZone( timeZone );
		return parseDate( value, format );
	}

	public static Date parseDate( String value, DateFormat format )
	{
		if( value == null || value.trim().length() == 0 )
			return null;
		try
		{
			// parse stops after a valid date, so trailing text after it is accepted.
			return format.parse( value.trim() );
		}
		catch( ParseException e )
		{
			return null;
		}
	}

	public static Calendar parseCalendar( String value, String pattern )
	{
		return convertDateToCalendar( parseDate( value, pattern ) );
	}

	public static Calendar parseCalendar( String value, DateFormat format )
	{
		return convertDateToCalendar( parseDate( value, format ) );
	}

	public static Date convertStringToDate( String value )
	{
		return parseDate( value, FORMAT_DATE );
	}

	public static Date convertStringToDate( String value, String pattern )
	{
		return parseDate( value, pattern );
	}

	public static Calendar convertStringToCalendar( String value )
	{
		return parseCalendar( value, FORMAT_DATE );
	}

	public static Calendar convertStringToCalendar( String value, String pattern )
	{
		return parseCalendar( value, pattern );
	}

	public static LocalDate parseLocalDate( String value )
	{
		return parseLocalDate( value, FORMAT_DATE );
	}

	public static LocalDate parseLocalDate( String value, String pattern )
	{
		if( value == null || value.trim().length() == 0 )
			return null;
		try
		{
			// Unlike the strict parseDate, the formatter resolves smartly: a 31st of April becomes
			// the 30th. A bad pattern also ends in null, through the catch.
			return LocalDate.parse( value.trim(), DateTimeFormatter.ofPattern( pattern ) );
		}
		catch( RuntimeException e )
		{
			return null;
		}
	}

	// ---------------------------------------------------------------- formatting (null gives "")

	public static String format( Date date, String pattern )
	{
		return date == null ? "" : new SimpleDateFormat( pattern ).format( date );
	}

	public static String format( Date date, DateFormat format )
	{
		return date == null ? "" : format.format( date );
	}

	public static String format( Calendar calendar, String pattern )
	{
		return format( convertCalendarToDate( calendar ), pattern );
	}

	public static String format( LocalDate date, String pattern )
	{
		return date == null ? "" : DateTimeFormatter.ofPattern( pattern ).format( date );
	}

	public static String format( LocalDateTime dateTime, String pattern )
	{
		return dateTime == null ? "" : DateTimeFormatter.ofPattern( pattern ).format( dateTime );
	}

	public static String formatDate( Date date )
	{
		return format( date, FORMAT_DATE );
	}

	public static String formatDate( Calendar calendar )
	{
		return format( calendar, FORMAT_DATE );
	}

	public static String formatFullDate( Date date )
	{
		return format( date, FORMAT_FULL_DATE );
	}

	/**
	 * yyyy-MM-dd, for a literal that the caller puts in quotes in SQL text.
	 */
	public static String formatSQLDate( Date date )
	{
		return format( date, FORMAT_SQL_DATE );
	}

	public static String formatSQLDate( Calendar calendar )
	{
		return format( calendar, FORMAT_SQL_DATE );
	}

	/**
	 * "dd.MM.yyyy - dd.MM.yyyy"; an open bound is shown as "...".
	 */
	public static String formatPeriod( Date dateFrom, Date dateTo )
	{
		return formatPeriod( dateFrom, dateTo, FORMAT_DATE );
	}

	public static String formatPeriod( Calendar dateFrom, Calendar dateTo )
	{
		return formatPeriod( dateFrom == null ? null : dateFrom.getTime(), dateTo == null ? null : dateTo.getTime() );
	}

	public static String formatPeriod( Period period )
	{
		return period == null ? "" : formatPeriod( period.getDateFrom(), period.getDateTo() );
	}

	public static String formatPeriodWithTime( Date dateFrom, Date dateTo )
	{
		return formatPeriod( dateFrom, dateTo, FORMAT_FULL_DATE );
	}

	private static String formatPeriod( Date dateFrom, Date dateTo, String pattern )
	{
		return (dateFrom == null ? "..." : format( dateFrom, pattern )) + " - "
			+ (dateTo == null ? "..." : format( dateTo, pattern ));
	}

	/**
	 * Elapsed seconds as "HH:mm:ss", with "N д. " in front when a day or more.
	 */
	public static String formatDeltaTime( long seconds )
	{
		long days = seconds / 86400;
		// Hours stay under 24 once whole days are split off: 90061 s gives "1 д. 01:01:01".
		String time = String.format( "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60 );
		return days > 0 ? days + " д. " + time : time;
	}

	/**
	 * The amount with the unit of a Calendar field in the Russian plural form, e.g. "5 месяцев".
	 */
	public static String formatCount( int calendarField, int amount )
	{
		String[] forms;
		switch( calendarField )
		{
			case Calendar.YEAR:
				forms = new String[] { "год", "года", "лет" };
				break;
			case Calendar.MONTH:
				forms = new String[] { "месяц", "месяца", "месяцев" };
				break;
			case Calendar.WEEK_OF_YEAR:
			case Calendar.WEEK_OF_MONTH:
				forms = new String[] { "неделя", "недели", "недель" };
				break;
			case Calendar.DAY_OF_MONTH:
			case Calendar.DAY_OF_YEAR:
			case Calendar.DAY_OF_WEEK:
				forms = new String[] { "день", "дня", "дней" };
				break;
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				forms = new String[] { "час", "часа", "часов" };
				break;
			case Calendar.MINUTE:
				forms = new String[] { "минута", "минуты", "минут" };
				break;
			case Calendar.SECOND:
				forms = new String[] { "секунда", "секунды", "секунд" };
				break;
			default:
				// Any other field gives the bare number with no unit.
				return String.valueOf( amount );
		}
		int n = Math.abs( amount ) % 100;
		// Russian plural forms depend on the last two digits. 1, 21 and 101 take form 0, but 11
		// does not. 2-4 and 22-24 take form 1, but 12-14 do not. Everything else takes form 2. So
		// 21 gives "21 месяц" and 12 gives "12 месяцев".
		int form = (n % 10 == 1 && n != 11) ? 0 : (n % 10 >= 2 && n % 10 <= 4 && (n < 12 || n > 14)) ? 1 : 2;
		return amount + " " + forms[form];
	}

	// ---------------------------------------------------------------- comparison (day precision)

	/**
	 * False when either date is null.
	 */
	public static boolean dateBefore( Date date1, Date date2 )
	{
		// Both dates are reduced to their day in the JVM zone, so two times on the same day are
		// neither before nor after each other.
		return date1 != null && date2 != null && convertDateToLocalDate( date1 ).isBefore( convertDateToLocalDate( date2 ) );
	}

	public static boolean dateBefore( Calendar date1, Calendar date2 )
	{
		return date1 != null && date2 != null && toLocalDate( date1 ).isBefore( toLocalDate( date2 ) );
	}

	public static boolean dateBeforeOrEq( Date date1, Date date2 )
	{
		// This is written as "date2 not before date1", so equal days count.
		return date1 != null && date2 != null && !convertDateToLocalDate( date2 ).isBefore( convertDateToLocalDate( date1 ) );
	}

	public static boolean dateBeforeOrEq( Calendar date1, Calendar date2 )
	{
		return date1 != null && date2 != null && !toLocalDate( date2 ).isBefore( toLocalDate( date1 ) );
	}

	/**
	 * Two nulls are equal.
	 */
	public static boolean dateEqual( Date date1, Date date2 )
	{
		return date1 == null ? date2 == null : date2 != null && convertDateToLocalDate( date1 ).isEqual( convertDateToLocalDate( date2 ) );
	}

	public static boolean dateEqual( Calendar date1, Calendar date2 )
	{
		return date1 == null ? date2 == null : date2 != null && toLocalDate( date1 ).isEqual( toLocalDate( date2 ) );
	}

	/**
	 * Both bounds inclusive, a null bound open; a null date is in no range.
	 */
	public static boolean dateInRange( Date date, Date dateFrom, Date dateTo )
	{
		return date != null && (dateFrom == null || dateBeforeOrEq( dateFrom, date ))
			&& (dateTo == null || dateBeforeOrEq( date, dateTo ));
	}

	public static boolean dateInRange( Calendar date, Calendar dateFrom, Calendar dateTo )
	{
		return date != null && (dateFrom == null || dateBeforeOrEq( dateFrom, date ))
			&& (dateTo == null || dateBeforeOrEq( date, dateTo ));
	}

	public static boolean dateInPeriod( Date date, Period period )
	{
		// period must not be null, and its open bounds let any date through.
		return dateInRange( date, period.getDateFrom(), period.getDateTo() );
	}

	/**
	 * True when the period lies within the range. A null bound of the range is open; a null bound
	 * of the period is open too, so it fits only an open bound on the same side.
	 */
	public static boolean periodInRange( Date dateFrom, Date dateTo, Date rangeFrom, Date rangeTo )
	{
		return (rangeFrom == null || dateBeforeOrEq( rangeFrom, dateFrom ))
			&& (rangeTo == null || dateBeforeOrEq( dateTo, rangeTo ));
	}

	/**
	 * Throws when both bounds are set and the start is after the end.
	 */
	public static void checkPeriod( Date dateFrom, Date dateTo )
		throws BGMessageException
	{
		// dateBefore is false when either bound is null, so an open period never throws, and equal
		// days pass.
		if( dateBefore( dateTo, dateFrom ) )
		{
			throw new BGMessageException( "Некорректно указан период: дата начала позже даты окончания." );
		}
	}

	/**
	 * Compares the calendars down to the field (YEAR, MONTH, a day field, an hour field, MINUTE,
	 * SECOND); the smaller fields are ignored. Returns -1, 0 or 1.
	 */
	public static int compare( Calendar calendar1, Calendar calendar2, int field )
	{
		Calendar c1 = truncate( calendar1, field );
		Calendar c2 = truncate( calendar2, field );
		// Long.signum keeps the result within -1..1 with no int overflow of the millisecond
		// difference.
		return Long.signum( c1.getTimeInMillis() - c2.getTimeInMillis() );
	}

	private static Calendar truncate( Calendar calendar, int field )
	{
		// Cloned so that the caller's calendars are left unchanged.
		Calendar result = (Calendar)calendar.clone();
		// The cases fall through, so each field also clears every smaller one. YEAR clears
		// everything from month down to millis. A field that is not listed, such as WEEK_OF_YEAR,
		// clears nothing.
		switch( field )
		{
			case Calendar.YEAR:
				result.set( Calendar.MONTH, Calendar.JANUARY );
			case Calendar.MONTH:
				result.set( Calendar.DAY_OF_MONTH, 1 );
			case Calendar.DAY_OF_MONTH:
			case Calendar.DAY_OF_YEAR:
			case Calendar.DAY_OF_WEEK:
				result.set( Calendar.HOUR_OF_DAY, 0 );
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				result.set( Calendar.MINUTE, 0 );
			case Calendar.MINUTE:
				result.set( Calendar.SECOND, 0 );
			case Calendar.SECOND:
				result.set( Calendar.MILLISECOND, 0 );
			default:
				return result;
		}
	}

	/**
	 * Calendar days from date1 to date2 (negative when date2 is earlier).
	 */
	public static int daysDelta( Calendar date1, Calendar date2 )
	{
		// Days are counted on the calendar fields, so the time of day and DST shifts do not change
		// the count. Neither date may be null.
		return (int)ChronoUnit.DAYS.between( toLocalDate( date1 ), toLocalDate( date2 ) );
	}

	/**
	 * Calendar months from the month of date1 to the month of date2.
	 */
	public static int monthsDelta( Calendar date1, Calendar date2 )
	{
		// Days are ignored, so from the 31st of one month to the 1st of the next counts as 1.
		// Neither date may be null.
		return (date2.get( Calendar.YEAR ) - date1.get( Calendar.YEAR )) * 12 + date2.get( Calendar.MONTH ) - date1.get( Calendar.MONTH );
	}

	public static int monthsDelta( Date date1, Date date2 )
	{
		return monthsDelta( convertDateToCalendar( date1 ), convertDateToCalendar( date2 ) );
	}

	/**
	 * The share of the accounting period [periodFrom, periodTo] covered by [dateFrom, dateTo],
	 * counted in whole days, both ends inclusive; a null date is an open bound. 0 when they do not
	 * meet.
	 */
	public static float getPart( Calendar dateFrom, Calendar dateTo, Calendar periodFrom, Calendar periodTo )
	{
		Calendar from = dateFrom == null || dateBefore( dateFrom, periodFrom ) ? periodFrom : dateFrom;
		Calendar to = dateTo == null || dateBefore( periodTo, dateTo ) ? periodTo : dateTo;
		// Example: a 30-day period with dates from its 11th day to past its end gives from = 11th,
		// to = 30th, days = 20, and a share of 20/30 ≈ 0.667. A range that lies wholly before or
		// after gives days <= 0, which means 0.
		int days = daysDelta( from, to ) + 1;
		return days <= 0 ? 0f : (float)days / (daysDelta( periodFrom, periodTo ) + 1);
	}

	/**
	 * The same for period items in millis (inclusive ends, 0 is open): periods that do not meet
	 * give 0, else the share is counted in days. An open accounting period is covered wholly.
	 */
	public static float getPart( long timeFrom, long timeTo, long periodFrom, long periodTo )
	{
		// This is an overlap test on inclusive ends with 0 open: the two meet unless one ends
		// before the other starts.
		boolean meets = (timeFrom == 0 || periodTo == 0 || timeFrom <= periodTo)
			&& (timeTo == 0 || periodFrom == 0 || periodFrom <= timeTo);
		if( !meets )
			return 0f;
		// Returning here also keeps a null period end out of daysDelta below, which needs both
		// ends.
		if( periodFrom == 0 || periodTo == 0 )
			return 1f;
		return getPart( convertMillisToCalendar( timeFrom ), convertMillisToCalendar( timeTo ), convertMillisToCalendar( periodFrom ),
			convertMillisToCalendar( periodTo ) );
	}

	/**
	 * Each mask lets through the values whose bits are set; a zero mask lets through all. Bit i
	 * stands for hour i, for day of week i + 1 (1 is Monday), for month i + 1 and for day of month
	 * i + 1.
	 */
	public static boolean checkMasks( Calendar time, int hourMask, int dayOfWeekMask, int monthMask, int dayOfMonthMask )
	{
		// DayOfWeek numbers Monday as 1, unlike the Sunday-first Calendar.DAY_OF_WEEK, so bit 0 is
		// Monday.
		int dayOfWeek = DayOfWeek.from( toLocalDate( time ) ).getValue();
		// MONTH is already 0-based, so bit 0 is January with no shift. The day of month is shifted
		// so that bit 0 is the 1st, and the 31st uses bit 30.
		return bit( hourMask, time.get( Calendar.HOUR_OF_DAY ) ) && bit( dayOfWeekMask, dayOfWeek - 1 )
			&& bit( monthMask, time.get( Calendar.MONTH ) ) && bit( dayOfMonthMask, time.get( Calendar.DAY_OF_MONTH ) - 1 );
	}

	/**
	 * The same with a minute mask, bit i for minute i.
	 */
	public static boolean checkMasks( Calendar time, int hourMask, int dayOfWeekMask, int monthMask, int dayOfMonthMask, long minuteMask )
	{
		return checkMasks( time, hourMask, dayOfWeekMask, monthMask, dayOfMonthMask )
			&& (minuteMask == 0 || (minuteMask & (1L << time.get( Calendar.MINUTE ))) != 0);
	}

	private static boolean bit( int mask, int index )
	{
		// An int shift wraps at 32, so index must stay within 0..31. The callers above pass at
		// most 30.
		return mask == 0 || (mask & (1 << index)) != 0;
	}

	// ---------------------------------------------------------------- calendar operations

	/**
	 * Sets the time of day to midnight in place.
	 */
	public static Calendar clear_HOUR_MIN_MIL_SEC( Calendar calendar )
	{
		// HOUR_OF_DAY is set rather than HOUR, so an afternoon time also goes to 00:00 and not
		// 12:00.
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		return clear_MIN_MIL_SEC( calendar );
	}

	/**
	 * Midnight of the date, as a new Date.
	 */
	public static Date clear_HOUR_MIN_MIL_SEC( Date date )
	{
		// A new calendar is used, so the given Date is left unchanged.
		return date == null ? null : clear_HOUR_MIN_MIL_SEC( convertDateToCalendar( date ) ).getTime();
	}

	public static Calendar clear_MIN_MIL_SEC( Calendar calendar )
	{
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
		return calendar;
	}

	public static void clearCalendarHour( Calendar calendar )
	{
		clear_HOUR_MIN_MIL_SEC( calendar );
	}

	public static Date clear_MILLISECOND( Date date )
	{
		return date == null ? null : new Date( Math.floorDiv( date.getTime(), 1000L ) * 1000L );
	}

	/**
	 * The calendar moved by amount of the field, as a new object.
	 */
	public static Calendar plusPeriod( Calendar calendar, int field, int amount )
	{
		if( calendar == null )
			return null;
		Calendar result = (Calendar)calendar.clone();
		// add keeps the day within the new month: one MONTH added to the 31st gives the last day
		// of the next month.
		result.add( field, amount );
		return result;
	}

	public static Date plusPeriod( Date date, int field, int amount )
	{
		return convertCalendarToDate( plusPeriod( convertDateToCalendar( date ), field, amount ) );
	}

	public static Calendar getNextDay( Calendar calendar )
	{
		return plusPeriod( calendar, Calendar.DAY_OF_MONTH, 1 );
	}

	public static Date getNextDay( Date date )
	{
		return plusPeriod( date, Calendar.DAY_OF_MONTH, 1 );
	}

	public static Date getPrevDay( Date date )
	{
		return plusPeriod( date, Calendar.DAY_OF_MONTH, -1 );
	}

	/**
	 * The first day of the month at midnight, as a new object.
	 */
	public static Calendar getStartMonth( Calendar calendar )
	{
		if( calendar == null )
			return null;
		Calendar result = clear_HOUR_MIN_MIL_SEC( (Calendar)calendar.clone() );
		result.set( Calendar.DAY_OF_MONTH, 1 );
		return result;
	}

	public static Date getStartMonth( Date date )
	{
		return convertCalendarToDate( getStartMonth( convertDateToCalendar( date ) ) );
	}

	/**
	 * The last day of the month at midnight, as a new object.
	 */
	public static Calendar getEndMonth( Calendar calendar )
	{
		Calendar result = getStartMonth( calendar );
		// getActualMaximum gives 28 to 31, depending on the month and on leap years.
		if( result != null )
			result.set( Calendar.DAY_OF_MONTH, result.getActualMaximum( Calendar.DAY_OF_MONTH ) );
		return result;
	}

	public static Date getEndMonth( Date date )
	{
		return convertCalendarToDate( getEndMonth( convertDateToCalendar( date ) ) );
	}

	/**
	 * Start of a period set by a mode: "currentDate" is the date moved by amount days.
	 */
	public static LocalDate getPeriodFrom( LocalDate date, String mode, int amount )
	{
		// Only amount is applied here, so any mode moves the date by amount days.
		return date == null ? null : date.plusDays( amount );
	}

	/**
	 * End of a period set by a mode: "unlim" is an open end (null); "currentDate" is the start
	 * moved by amount days.
	 */
	public static LocalDate getPeriodTo( LocalDate dateFrom, String mode, int amount )
	{
		return "unlim".equals( mode ) ? null : getPeriodFrom( dateFrom, mode, amount );
	}

	private static LocalDate toLocalDate( Calendar calendar )
	{
		// The calendar's own field values are used, in its own zone rather than the JVM zone.
		// MONTH is 0-based, hence the + 1.
		return calendar == null ? null
			: LocalDate.of( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ) + 1, calendar.get( Calendar.DAY_OF_MONTH ) );
	}

	private static ZoneId zone()
	{
		// Read on every call, so a change of the JVM default zone takes effect at once.
		return ZoneId.systemDefault();
	}
}
