/*
 * Holds one trigger of a job as a mutable bean. It has only the default constructor, so every
 * field starts at 0, null or false until it is set. Every getter is marked as an XML attribute, so
 * dates and counters are written as attributes of the trigger element.
 */
package ru.seltevo.oss.kernel.job.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * When a job runs: the period, the kind of trigger (type) with its data, and the count and times
 * of its firings.
 */
public class JobTrigger {

	private long id;
	/**
	 * Points to its job by id alone, with no object link, so a trigger and its Job can only be
	 * matched by comparing this value with Job.getId().
	 */
	private long jobId;
	/**
	 * The Date fields store and return the very objects passed in. A caller that changes a
	 * returned Date therefore changes this trigger.
	 */
	private Date timeFrom;
	private Date timeTo;
	/**
	 * The kind is a bare short code. Nothing here checks its range or ties it to the form of data.
	 */
	private short type;
	private String data;
	private boolean persistent;
	/**
	 * The firing count and the previous and next firing times are plain fields. Nothing in this
	 * bean updates them when the trigger fires.
	 */
	private long fireCount;
	private Date fireTimePrev;
	private Date fireTimeNext;
	private long version;

	@XmlAttribute
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@XmlAttribute
	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	@XmlAttribute
	public Date getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(Date timeFrom) {
		this.timeFrom = timeFrom;
	}

	@XmlAttribute
	public Date getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(Date timeTo) {
		this.timeTo = timeTo;
	}

	@XmlAttribute
	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	@XmlAttribute
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@XmlAttribute
	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	@XmlAttribute
	public long getFireCount() {
		return fireCount;
	}

	public void setFireCount(long fireCount) {
		this.fireCount = fireCount;
	}

	@XmlAttribute
	public Date getFireTimePrev() {
		return fireTimePrev;
	}

	public void setFireTimePrev(Date fireTimePrev) {
		this.fireTimePrev = fireTimePrev;
	}

	@XmlAttribute
	public Date getFireTimeNext() {
		return fireTimeNext;
	}

	public void setFireTimeNext(Date fireTimeNext) {
		this.fireTimeNext = fireTimeNext;
	}

	@XmlAttribute
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
