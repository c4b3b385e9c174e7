/*
 * Abstract base for typed attribute values of an entity. Each subclass fixes its
 * EntitySpecAttrType in its constructors, and the base exposes the type's code and name as XML
 * attributes beside the owning entity id and spec attribute id. @XmlSeeAlso lists the concrete
 * subclasses so they can be bound polymorphically. newInstance builds an attribute with default
 * values from a numeric type code.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.ArrayList;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

@XmlSeeAlso({
	EntityAttrText.class,
	EntityAttrInt.class,
	EntityAttrList.class,
	EntityAttrDate.class,
	EntityAttrAddress.class,
	EntityAttrEmail.class,
	EntityAttrContract.class,
	EntityAttrBoolean.class,
	EntityAttrPhone.class,
	EntityAttrMultiList.class,
	EntityAttrServicingPerson.class
})
public abstract class EntityAttr
{
	// Assigned only by the constructors; the public setters for type and type name leave it
	// unchanged.
	private EntitySpecAttrType type;
	private int entityId;
	private int entitySpecAttrId;

	// Leaves type null, so getType and getTypeName throw NullPointerException on an instance made
	// this way. The subclass constructors shown pass their enum constant instead.
	public EntityAttr() {//constructor for JAXB
	}

	protected EntityAttr(EntitySpecAttrType type) {
		this(type, 0, 0);
	}

	protected EntityAttr(EntitySpecAttrType type, int entityId, int entitySpecAttrId) {
		this.type = type;
		this.entityId = entityId;
		this.entitySpecAttrId = entitySpecAttrId;
	}

	@XmlAttribute
	public int getType()
	{
		return type.getCode();
	}

	// Empty body: an incoming value is discarded and the type stays the one given at construction.
	public void setType(int type)
	{

	}

	@XmlAttribute
	public String getTypeName() {
		return type.getTypeName();
	}

	public void setTypeName(String typeName) {

	}

	@XmlAttribute
	public int getEntityId()
	{
		return entityId;
	}

	public void setEntityId(int entityId)
	{
		this.entityId = entityId;
	}

	@XmlAttribute
	public int getEntitySpecAttrId()
	{
		return entitySpecAttrId;
	}

	public void setEntitySpecAttrId(int entitySpecAttrId)
	{
		this.entitySpecAttrId = entitySpecAttrId;
	}

	// Looks up the enum by code and calls get() on the result, so an unknown code throws
	// NoSuchElementException. A known code without a case here, such as HOUSE or SERVICING_PERSON,
	// reaches default and throws IllegalArgumentException with the code as its message. Handled
	// types get empty defaults: "", 0, false, a null date or an empty list.
	public static EntityAttr newInstance(int entitySpecAttrTypeId, int entityId, int entitySpecAttrId) {
		switch (EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttrTypeId).get()) {
		case TEXT:
			return new EntityAttrText(entityId, entitySpecAttrId, "");
		case INT:
			return new EntityAttrInt(entityId, entitySpecAttrId, 0);
		case BOOLEAN:
			return new EntityAttrBoolean(entityId, entitySpecAttrId, false);
		case LIST:
			return new EntityAttrList(entityId, entitySpecAttrId, 0, "");
		case DATE:
			return new EntityAttrDate(entityId, entitySpecAttrId, null);
		case EMAIL:
			return new EntityAttrEmail(entityId, entitySpecAttrId);
		case PHONE:
			return new EntityAttrPhone(entityId, entitySpecAttrId);
		case MULTILIST:
			return new EntityAttrMultiList(entityId, entitySpecAttrId, "", new ArrayList<>());
		default:
			throw new IllegalArgumentException(String.valueOf(entitySpecAttrTypeId));
		}
	}

}
