package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * A value chosen from a list (value is the item id, title its text) or, where the list allows it,
 * a value typed by the user (customValue, with value 0).
 */
public class EntityAttrList extends EntityAttr {

	private int value;
	private String title;
	private String customValue;

	protected EntityAttrList() {
		super(EntitySpecAttrType.LIST);
	}

	public EntityAttrList(int entityId, int entitySpecAttrId, int value, String title) {
		super(EntitySpecAttrType.LIST, entityId, entitySpecAttrId);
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

	@XmlAttribute
	public String getCustomValue() {
		return customValue;
	}

	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}

	@Override
	public String toString() {
		// customValue is shown only when no list item is chosen (value 0 or below). Otherwise the
		// title is shown, which may be null.
		return value <= 0 && customValue != null ? customValue : title;
	}
}
