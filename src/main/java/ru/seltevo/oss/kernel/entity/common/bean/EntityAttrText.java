/*
 * Value of a text attribute. toString returns the stored string itself, so it is null when no
 * value was set, and getEntityValueForIds then puts that null into its map.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrText extends EntityAttr {

	private String value;

	protected EntityAttrText() {
		super(EntitySpecAttrType.TEXT);
	}

	public EntityAttrText(int entityId, int entitySpecAttrId, String value) {
		super(EntitySpecAttrType.TEXT, entityId, entitySpecAttrId);
		this.value = value;
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
