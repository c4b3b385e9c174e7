/*
 * Base bean for entities. It adds a numeric spec id and a map of attribute values keyed by Integer
 * to the id and title inherited from IdTitle. copyTo extends IdTitle's copy so subclasses can
 * chain field copying down the hierarchy.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Map;

import ru.seltevo.common.model.IdTitle;

@XmlSeeAlso(EntityAttr.class)
public abstract class AbstractEntity
	extends IdTitle
{

	/**
	 * Starts at 0 until a setter or copyTo assigns it.
	 */
	protected int entitySpecId = 0;
	/**
	 * Null until set; getters hand back whatever reference was stored.
	 */
	private Map<Integer, EntityAttr> entityAttributes;

	public AbstractEntity()
	{
		super();
	}

	@SuppressWarnings("unused")
	public AbstractEntity(int id, String title)
	{
		super(id, title);
	}

	@XmlAttribute
	public int getEntitySpecId()
	{
		return entitySpecId;
	}

	public void setEntitySpecId(int entitySpecId)
	{
		this.entitySpecId = entitySpecId;
	}

	public Map<Integer, EntityAttr> getEntityAttributes()
	{
		return entityAttributes;
	}

	public void setEntityAttributes(Map<Integer, EntityAttr> entityAttributes) {
		this.entityAttributes = entityAttributes;
	}

	/**
	 * The attribute map is passed by reference, so source and target share one map instance after
	 * the call.
	 */
	public void copyTo(AbstractEntity abstractEntity) {
		super.copyTo(abstractEntity);
		abstractEntity.setEntitySpecId(entitySpecId);
		abstractEntity.setEntityAttributes(entityAttributes);
	}

}
