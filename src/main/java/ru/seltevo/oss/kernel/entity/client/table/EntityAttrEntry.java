/*
 * Row object of the entity attributes table. It pairs an entity and one specification attribute
 * with that attribute's current value, which the cell editors replace, update or clear through
 * setAttr.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Класс описывающий атрибут сущности и его значение
 */
public class EntityAttrEntry {
	public final Entity entity;
	public final AbstractSpecAttr specAttr;
	/**
	 * Null when the entity has no value for this specification attribute.
	 */
	public EntityAttr attr;

	public EntityAttrEntry(Entity entity, AbstractSpecAttr specAttr, EntityAttr attr) {
		this.entity = entity;
		this.specAttr = specAttr;
		this.attr = attr;
	}

	public EntityAttr getAttr() {
		return attr;
	}

	public void setAttr(EntityAttr attr) {
		this.attr = attr;
	}

	public Entity getEntity() {
		return entity;
	}

	public AbstractSpecAttr getSpecAttr() {
		return specAttr;
	}

	public String getTitle() {
		return specAttr.getTitle();
	}

	public int getId() {
		return specAttr.getId();
	}

	@Override
	public String toString() {
		// DefaultCellEditor text fields take their initial text from toString, so an entry without
		// an attribute opens as an empty field.
		return attr != null ? attr.toString() : "";
	}
}
