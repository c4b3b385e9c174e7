/*
 * Value of an integer attribute. The protected constructor leaves value at 0. toString gives
 * decimal text, e.g. -5 as "-5", and is never null.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrInt extends EntityAttr {

	private int value;

	protected EntityAttrInt() {
		super(EntitySpecAttrType.INT);
	}

	public EntityAttrInt(int entityId, int entitySpecAttrId, int value) {
		super(EntitySpecAttrType.INT, entityId, entitySpecAttrId);
		this.value = value;
	}

	@XmlAttribute
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
