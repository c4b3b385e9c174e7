/*
 * A data bean for a phone number range and its availability period, bound to XML with each
 * property as an attribute; the id comes from Id.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * A range of phone numbers available from dateFrom to dateTo (null for no bound).
 */
public class PhoneResource extends Id {

	/**
	 * Numbers are held as long, so any leading zeros of a dialled number are not kept. Nothing
	 * here checks that phoneFrom is not greater than phoneTo.
	 */
	private long phoneFrom;
	private long phoneTo;
	private Date dateFrom;
	private Date dateTo;
	private String comment;
	/**
	 * 0 when not set.
	 */
	private int categoryId;

	@XmlAttribute
	public long getPhoneFrom() {
		return phoneFrom;
	}

	public void setPhoneFrom(long phoneFrom) {
		this.phoneFrom = phoneFrom;
	}

	@XmlAttribute
	public long getPhoneTo() {
		return phoneTo;
	}

	public void setPhoneTo(long phoneTo) {
		this.phoneTo = phoneTo;
	}

	@XmlAttribute
	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	@XmlAttribute
	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	@XmlAttribute
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@XmlAttribute
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
