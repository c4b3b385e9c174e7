/*
 * JAXB wrapper for the customer search reply, which carries its whole result as one string.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerSearchResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerSearchResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerSearchResponse {
	/**
	 * The leading underscore is there because return is a Java keyword; the XML name comes from
	 * the annotation, not from the field name.
	 */
	@XmlElement(name = "return", namespace = "")
	private String _return;

	public String getReturn() {
		return this._return;
	}

	public void setReturn(String _return) {
		this._return = _return;
	}
}
