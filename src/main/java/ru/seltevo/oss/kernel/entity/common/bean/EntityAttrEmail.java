/*
 * Value of an e-mail attribute: an ordered list of contacts, each a name and an address. parse
 * builds the list from stored text, and getData writes it back in the same line format, which
 * toString also returns. getAddressList serves callers that need the bare addresses.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * E-mail addresses with optional names. Stored as text with one contact a line, either
 * "address" or "Name &lt;address&gt;".
 */
public class EntityAttrEmail extends EntityAttr {

	/**
	 * Never null: it starts empty, and setContactList swaps a null for a new empty list.
	 */
	private List<EmailContact> contactList = new ArrayList<>();

	protected EntityAttrEmail() {
		super(EntitySpecAttrType.EMAIL);
	}

	public EntityAttrEmail(int entityId, int entitySpecAttrId) {
		super(EntitySpecAttrType.EMAIL, entityId, entitySpecAttrId);
	}

	/**
	 * Reads the stored text; blank lines are skipped, a null text gives an empty list.
	 */
	public static EntityAttrEmail parse(int entityId, int entitySpecAttrId, String data) {
		EntityAttrEmail result = new EntityAttrEmail(entityId, entitySpecAttrId);
		if (data != null) {
			for (String line : data.split("\n")) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				// The last '<' and '>' mark the address: "Name <addr>" gives name "Name" and
				// address "addr".
				int start = line.lastIndexOf('<');
				int end = line.lastIndexOf('>');
				// Without both brackets in that order, the whole trimmed line becomes the address
				// with an empty name; "x>y<z" is one example.
				if (start >= 0 && end > start) {
					result.addContact(line.substring(0, start).trim(), line.substring(start + 1, end).trim());
				} else {
					result.addContact("", line);
				}
			}
		}
		return result;
	}

	/**
	 * The text that parse reads back.
	 */
	public String getData() {
		StringBuilder result = new StringBuilder();
		for (EmailContact contact : contactList) {
			if (result.length() > 0) {
				result.append('\n');
			}
			// A null name or address is written as empty text, and a contact with no name is
			// written as the bare address.
			String name = contact.getName() != null ? contact.getName().trim() : "";
			String address = contact.getAddress() != null ? contact.getAddress().trim() : "";
			result.append(name.isEmpty() ? address : name + " <" + address + ">");
		}
		return result.toString();
	}

	public List<EmailContact> getContactList() {
		return contactList;
	}

	public void setContactList(List<EmailContact> contactList) {
		this.contactList = contactList != null ? contactList : new ArrayList<>();
	}

	public EmailContact addContact(String name, String address) {
		EmailContact contact = new EmailContact(name, address);
		contactList.add(contact);
		return contact;
	}

	public List<String> getAddressList() {
		List<String> result = new ArrayList<>(contactList.size());
		for (EmailContact contact : contactList) {
			// Null or blank addresses are skipped and the rest are trimmed, so the result may be
			// shorter than contactList.
			if (contact.getAddress() != null && !contact.getAddress().isBlank()) {
				result.add(contact.getAddress().trim());
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return getData();
	}

	public static class EmailContact {
		private String name;
		private String address;

		public EmailContact() {
		}

		public EmailContact(String name, String address) {
			this.name = name;
			this.address = address;
		}

		@XmlAttribute
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@XmlAttribute
		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
