/*
 * Stores a date range as two LocalDate bounds, either of which may be null, and offers Date and
 * Calendar views converted through TimeUtils. Periods can be built from Dates, LocalDates, epoch
 * seconds or a year/month/day range within one month, and are ordered by start date, then by end
 * date.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.xml.XmlAdapters;

/**
* Класс для хранения и передачи на клиент интервала дат, используется при
* фильтрации отчетов и списков только за данный интервал.
*
*/
public class Period implements Comparable<Period>
{
	private LocalDate localDateFrom;
	private LocalDate localDateTo;

	public Period()
	{
	}

	public Period(Date fromDate, Date toDate)
	{
		setDateFrom(fromDate);
		setDateTo(toDate);
	}
	
	public Period(LocalDate localDateFrom, LocalDate localDateTo)
	{
		setLocalDateFrom(localDateFrom);
		setLocalDateTo(localDateTo);
	}

	public Period(long startEpoch, long stopEpoch)
	{
		// Epoch values are in seconds; the time of day is dropped, keeping only the date.
		setLocalDateFrom(TimeUtils.convertSecEpochToLocalDateTime(startEpoch).toLocalDate());
		setLocalDateTo(TimeUtils.convertSecEpochToLocalDateTime(stopEpoch).toLocalDate());
	}

	/**
	* Конструктор для периода, укладывающегося в один месяц.<p>
	 *
	* @param month - месяц, начиная с 0
	* @param dayFrom - будет урезан до последнего числа месяца
	* @param dayTo - будет урезан до последнего числа месяца
	*/
	public Period(int year, int month, int dayFrom, int dayTo)
	{
		// The month argument is 0-based, so 0 maps to LocalDate month 1; days are clamped to the
		// month, e.g. in a 30-day month dayFrom 0 becomes 1 and dayTo 31 becomes 30.
		LocalDate localDate = LocalDate.of(year, month+1, 1);
		final int maxday = localDate.lengthOfMonth();

		setLocalDateFrom(localDate.withDayOfMonth(dayFrom < 1 ? 1 : (dayFrom > maxday ? maxday : dayFrom)));
		setLocalDateTo(localDate.withDayOfMonth(dayTo < 1 ? 1 : (dayTo > maxday ? maxday : dayTo)));
	}

	@XmlAttribute
	public Date getDateFrom()
	{
		return TimeUtils.convertLocalDateToDate(localDateFrom);
	}

	public void setDateFrom(Date date)
	{
		this.localDateFrom = TimeUtils.convertDateToLocalDate(date);
	}
	
	/**
	 * Both the Date and the LocalDate form of each bound are written as XML attributes; the
	 * LocalDate ones go through XmlAdapters.LocalDateAdapter.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(type=LocalDate.class, value=XmlAdapters.LocalDateAdapter.class)
	public LocalDate getLocalDateFrom()
	{
		return localDateFrom;
	}

	public void setLocalDateFrom(LocalDate localDate)
	{
		this.localDateFrom = localDate;
	}
	
	/**
	 * Unlike the constructor's month argument, this returns 1 to 12; -1 means there is no start
	 * date.
	 */
	public int getMonthFrom()
	{
		int month = -1;
		if(localDateFrom != null)
		{
			month = localDateFrom.getMonthValue();
		}
		return month;
	}

	public int getYearFrom()
	{
		int year = -1;
		if(localDateFrom != null) {
			year = localDateFrom.getYear();
		}
		return year;
	}

	@XmlAttribute
	public Date getDateTo()
	{
		return TimeUtils.convertLocalDateToDate(localDateTo);
	}

	public void setDateTo(Date date)
	{
		this.localDateTo = TimeUtils.convertDateToLocalDate(date);
	}


	@XmlAttribute
	@XmlJavaTypeAdapter(type=LocalDate.class, value=XmlAdapters.LocalDateAdapter.class)
	public LocalDate getLocalDateTo()
	{
		return localDateTo;
	}

	public void setLocalDateTo(LocalDate localDate)
	{
		this.localDateTo = localDate;
	}

	public Calendar getDateFromCalendar()
	{
		return TimeUtils.convertLocalDateToCalendar(localDateFrom);
	}

	public Calendar getDateToCalendar()
	{
		return TimeUtils.convertLocalDateToCalendar(localDateTo);
	}

	@Override
	public String toString()
	{
		return TimeUtils.formatPeriod(this);
	}

	@Override
	public int compareTo(Period period)
	{
		int result = 0;

		// A null argument is treated like a period with both bounds null.
		LocalDate periodDateFrom = period != null && period.getLocalDateFrom() != null ? period.getLocalDateFrom() : null;
		LocalDate periodDateTo = period != null && period.getLocalDateTo() != null ? period.getLocalDateTo() : null;
		
		// A null start sorts before any set start; equal starts, including both null, are decided
		// by the end, where a null end sorts first. Example: equal starts, this end null and the
		// other's set gives -1.
		if(this.localDateFrom == null)
		{
			if(periodDateFrom == null)
			{
				if(this.localDateTo == null)
				{
					result = periodDateTo == null ? 0 : -1;
				}
				else
				{
					result = periodDateTo == null ? 1 : this.localDateTo.compareTo(periodDateTo);
				}
			}
			else
			{
				result = -1;
			}
		}
		else if(periodDateFrom == null)
		{
			result = 1;
		}
		else if(this.localDateFrom.equals(periodDateFrom))
		{
			if(this.localDateTo == null)
			{
				result = periodDateTo == null ? 0 : -1;
			}
			else
			{
				result = periodDateTo == null ? 1 : this.localDateTo.compareTo(periodDateTo);
			}
		}
		else
		{
			result = this.localDateFrom.compareTo(periodDateFrom);
		}

		return result;
	}
	
	public Period copy() {
		// LocalDate is immutable, so sharing the bounds leaves the copy independent of this
		// period.
		return new Period(getLocalDateFrom(), getLocalDateTo());
	}
}
