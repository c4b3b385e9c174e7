/*
 * Value of a date attribute, held as a java.util.Date. toString builds a new SimpleDateFormat on
 * each call, using the default time zone, rather than sharing one, because SimpleDateFormat is not
 * thread-safe.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrDate extends EntityAttr {

	private Date value;

	protected EntityAttrDate() {
		super(EntitySpecAttrType.DATE);
	}

	public EntityAttrDate(int entityId, int entitySpecAttrId, Date value) {
		super(EntitySpecAttrType.DATE, entityId, entitySpecAttrId);
		this.value = value;
	}

	@XmlAttribute
	public Date getValue() {
		return value;
	}

	public void setValue(Date value) {
		this.value = value;
	}

	/**
	 * The date as dd.MM.yyyy; an empty string when no date is set.
	 */
	@Override
	public String toString() {
		return value != null ? new SimpleDateFormat("dd.MM.yyyy").format(value) : "";
	}
}
