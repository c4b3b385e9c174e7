/*
 * Abstract entity bean that adds its own entityId attribute to AbstractEntity's fields.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso(EntityAttr.class)
public abstract class Entity
	extends AbstractEntity
{
	private int entityId;

	@XmlAttribute
	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	/**
	 * This overloads copyTo(AbstractEntity) rather than overriding it, so a call made through an
	 * AbstractEntity-typed reference does not copy entityId.
	 */
	public void copyTo(Entity entity) {
		super.copyTo(entity);
		entity.setEntityId(entityId);
	}
}
