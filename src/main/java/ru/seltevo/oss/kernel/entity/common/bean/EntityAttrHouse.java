/*
 * Entity attribute referring to a house by id and display title; both constructors fix type HOUSE.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrHouse extends EntityAttr {

	private int houseId;
	private String title;

	protected EntityAttrHouse() {
		super(EntitySpecAttrType.HOUSE);
	}

	public EntityAttrHouse(int entityId, int entitySpecAttrId, int houseId, String title) {
		super(EntitySpecAttrType.HOUSE, entityId, entitySpecAttrId);
		this.houseId = houseId;
		this.title = title;
	}

	@Override
	@XmlTransient
	public int getType() {
		return EntitySpecAttrType.HOUSE.getCode();
	}

	@Override
	@XmlTransient
	public String getTypeName() {
		// A fixed literal rather than the enum's own type name.
		return "house";
	}

	@XmlAttribute
	public int getHouseId() {
		return houseId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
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
		// Returns the title as is, which is null when no title was set.
		return title;
	}
}
