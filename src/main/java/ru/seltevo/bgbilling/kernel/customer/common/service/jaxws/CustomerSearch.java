/*
 * JAXB request wrapper for a customer search call, carrying a customer type and a free-text string
 * as unqualified child elements, written customerType first and text second.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;

@XmlRootElement(name = "customerSearch", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerSearch", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerType",
    "text"
})
public class CustomerSearch {
	@XmlElement(name = "customerType", namespace = "")
	private Customer.CustomerType customerType;

	// The element is not nillable, so a null text is left out of the XML rather than sent as an
	// empty element.
	@XmlElement(name = "text", namespace = "")
	private String text;

	public Customer.CustomerType getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Customer.CustomerType customerType) {
		this.customerType = customerType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
