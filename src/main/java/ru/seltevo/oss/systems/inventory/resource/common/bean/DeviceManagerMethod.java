package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Set;

/**
 * An operation that a device manager offers: the name of its method, a title for users and the
 * kinds of devices it applies to.
 */
public class DeviceManagerMethod {

	private String method;
	private String title;
	private Set<String> types;

	@XmlAttribute
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@XmlAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Not annotated: the set is marshalled as repeated child elements, not as an attribute.
	 */
	public Set<String> getTypes() {
		return types;
	}

	public void setTypes(Set<String> types) {
		this.types = types;
	}
}
