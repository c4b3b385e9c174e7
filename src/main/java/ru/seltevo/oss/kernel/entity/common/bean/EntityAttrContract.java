/*
 * Value of a contract-link attribute: the linked contract's id in value and its title for display,
 * which toString returns. The protected constructor leaves the entity and attribute ids unset,
 * while the public one fills all four fields.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * A link to a contract: value is the contract id, title its title.
 */
public class EntityAttrContract extends EntityAttr {

	private int value;
	private String title;

	protected EntityAttrContract() {
		super(EntitySpecAttrType.CONTRACT);
	}

	public EntityAttrContract(int entityId, int entitySpecAttrId, int value, String title) {
		super(EntitySpecAttrType.CONTRACT, entityId, entitySpecAttrId);
		this.value = value;
		this.title = title;
	}

	@XmlAttribute
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@XmlAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
