/*
 * Value of a phone attribute: a list of number and comment pairs plus data, a text form kept
 * beside them. The list and data are set separately: addContact changes only the list, and
 * toString returns only data. phoneUnformatted reduces a number to its digits, and
 * AbstractEntityAttrDao also uses it when filtering by phone.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Phone numbers with comments. data is the formatted text of all numbers that is stored beside the
 * numbers (see PhoneUtils.getPhones).
 */
public class EntityAttrPhone extends EntityAttr {

	private String data;
	private List<PhoneContact> contactList = new ArrayList<>();

	protected EntityAttrPhone() {
		super(EntitySpecAttrType.PHONE);
	}

	public EntityAttrPhone(int entityId, int entitySpecAttrId) {
		super(EntitySpecAttrType.PHONE, entityId, entitySpecAttrId);
	}

	/**
	 * An attribute holding one number.
	 */
	public EntityAttrPhone(int entityId, int entitySpecAttrId, String phone, String comment) {
		// Goes through the two-id constructor, which starts with an empty list, then adds the
		// single contact.
		this(entityId, entitySpecAttrId);
		addContact(phone, comment);
	}

	/**
	 * The digits of the number, e.g. "+7 (912) 345-67-89" gives "79123456789"; null gives "".
	 */
	public static String phoneUnformatted(String phone) {
		if (phone == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(phone.length());
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			// Only ASCII 0 to 9 are kept; spaces, brackets, dashes, a plus sign and any other
			// characters are dropped.
			if (c >= '0' && c <= '9') {
				result.append(c);
			}
		}
		return result.toString();
	}

	@XmlAttribute
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<PhoneContact> getContactList() {
		return contactList;
	}

	public void setContactList(List<PhoneContact> contactList) {
		// Stores the list as given, null included; addContact and toUnformattedPhoneList both cope
		// with a null list.
		this.contactList = contactList;
	}

	public PhoneContact addContact(String phone, String comment) {
		// Recreates the list when setContactList has left it null.
		if (contactList == null) {
			contactList = new ArrayList<>();
		}
		PhoneContact contact = new PhoneContact(phone, comment);
		contactList.add(contact);
		return contact;
	}

	/**
	 * The digits of each number, in order; numbers without digits are left out.
	 */
	public List<String> toUnformattedPhoneList() {
		List<String> result = new ArrayList<>();
		if (contactList != null) {
			for (PhoneContact contact : contactList) {
				String phone = phoneUnformatted(contact.getPhone());
				if (!phone.isEmpty()) {
					result.add(phone);
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// Returns data rather than text built from the contacts, so it is null until setData is
		// called.
		return data;
	}

	public static class PhoneContact {
		private String phone;
		private String comment;

		public PhoneContact() {
		}

		public PhoneContact(String phone, String comment) {
			this.phone = phone;
			this.comment = comment;
		}

		@XmlAttribute
		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		@XmlAttribute
		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}
	}
}
