/*
 * Boolean entity attribute; type BOOLEAN is fixed by both constructors.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrBoolean extends EntityAttr {

	private boolean value;

	protected EntityAttrBoolean() {
		super(EntitySpecAttrType.BOOLEAN);
	}

	public EntityAttrBoolean(int entityId, int entitySpecAttrId, boolean value) {
		super(EntitySpecAttrType.BOOLEAN, entityId, entitySpecAttrId);
		this.value = value;
	}

	@XmlAttribute
	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Renders the value as the Russian words for yes and no rather than as true or false.
		return value?"да":"нет";
	}

}
