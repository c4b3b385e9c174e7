/*
 * Value of an address attribute: a house id plus entrance, floor, flat, room, a comment, the key
 * of the format for the text, and the text itself. Every field is a plain XML attribute. Nothing
 * here builds the title from the other fields, so whoever fills them sets the title too. The
 * nested Builder sets fields one by one on a single instance made with the entity and attribute
 * ids.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * An address: a house of the address directory plus the flat, room, entrance (pod) and floor in it.
 * The title is the address text formatted by the format with key formatKey.
 */
public class EntityAttrAddress extends EntityAttr {

	private int houseId;
	private int pod;
	private int floor;
	private String flat;
	private String room;
	private String comment;
	private String formatKey;
	private String title;

	/**
	 * Leaves the entity and attribute ids unset; only the type is fixed.
	 */
	protected EntityAttrAddress() {
		super(EntitySpecAttrType.ADDRESS);
	}

	public EntityAttrAddress(int entityId, int entitySpecAttrId) {
		super(EntitySpecAttrType.ADDRESS, entityId, entitySpecAttrId);
	}

	/**
	 * Sets only the title; the house id and the other parts keep their defaults, 0 or null.
	 */
	public EntityAttrAddress(int entityId, int entitySpecAttrId, String title) {
		this(entityId, entitySpecAttrId);
		this.title = title;
	}

	/**
	 * Starts a Builder on a new value with both ids set; every builder setter changes that one
	 * instance.
	 */
	public static Builder builder(int entityId, int entitySpecAttrId) {
		return new Builder(new EntityAttrAddress(entityId, entitySpecAttrId));
	}

	@XmlAttribute
	public int getHouseId() {
		return houseId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	@XmlAttribute
	public int getPod() {
		return pod;
	}

	public void setPod(int pod) {
		this.pod = pod;
	}

	@XmlAttribute
	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	@XmlAttribute
	public String getFlat() {
		return flat;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	@XmlAttribute
	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	@XmlAttribute
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@XmlAttribute
	public String getFormatKey() {
		return formatKey;
	}

	public void setFormatKey(String formatKey) {
		this.formatKey = formatKey;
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
		// Returns the stored title as is, so it is null when none was set.
		return title;
	}

	public static class Builder {
		private final EntityAttrAddress attr;

		private Builder(EntityAttrAddress attr) {
			this.attr = attr;
		}

		public Builder setHouseId(int houseId) {
			attr.setHouseId(houseId);
			return this;
		}

		public Builder setPod(int pod) {
			attr.setPod(pod);
			return this;
		}

		public Builder setFloor(int floor) {
			attr.setFloor(floor);
			return this;
		}

		public Builder setFlat(String flat) {
			attr.setFlat(flat);
			return this;
		}

		public Builder setRoom(String room) {
			attr.setRoom(room);
			return this;
		}

		public Builder setComment(String comment) {
			attr.setComment(comment);
			return this;
		}

		public Builder setFormatKey(String formatKey) {
			attr.setFormatKey(formatKey);
			return this;
		}

		public Builder setTitle(String title) {
			attr.setTitle(title);
			return this;
		}

		/**
		 * Returns the instance being built, not a copy, so setters called later on the same
		 * builder still change it.
		 */
		public EntityAttrAddress build() {
			return attr;
		}
	}
}
