/*
 * Holds a date-time range as two LocalDateTime bounds, which may be null, with java.util.Date
 * views converted through TimeUtils. Only the LocalDateTime getters carry XML annotations,
 * marshalled through XmlAdapters.LocalDateTimeAdapter.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.xml.XmlAdapters;

@XmlRootElement
public class PeriodWithTime
{
	private LocalDateTime from;
	private LocalDateTime to;

	public PeriodWithTime() {
		// The casts pick the LocalDateTime constructor, leaving both bounds null.
		this((LocalDateTime) null, (LocalDateTime) null);
	}

	/**
	 * Each Date is converted here once, so later changes to the passed Date objects do not reach
	 * this period.
	 */
	public PeriodWithTime(Date fromDate, Date toDate) {
		this.from = TimeUtils.convertDateToLocalDateTime(fromDate);
		this.to = TimeUtils.convertDateToLocalDateTime(toDate);
	}

	public PeriodWithTime(LocalDateTime fromDateTime, LocalDateTime toDateTime)
	{
		this.from = fromDateTime;
		this.to = toDateTime;
	}

	public Date getDateFrom() {
		return TimeUtils.convertLocalDateTimeToDate(from);
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(type=LocalDateTime.class, value=XmlAdapters.LocalDateTimeAdapter.class)
	public LocalDateTime getLocalDateTimeFrom() {
		return from;
	}

	public void setLocalDateTimeFrom(LocalDateTime from) {
		this.from = from;
	}

	public Date getDateTo() {
		return TimeUtils.convertLocalDateTimeToDate(to);
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(type=LocalDateTime.class, value=XmlAdapters.LocalDateTimeAdapter.class)
	public LocalDateTime getLocalDateTimeTo() {
		return to;
	}

	public void setLocalDateTimeTo(LocalDateTime to) {
		this.to = to;
	}

	@Override
	public String toString() {
		// Formats the Date views rather than the LocalDateTime fields, through
		// TimeUtils.formatPeriodWithTime.
		return TimeUtils.formatPeriodWithTime(getDateFrom(), getDateTo());
	}

}
