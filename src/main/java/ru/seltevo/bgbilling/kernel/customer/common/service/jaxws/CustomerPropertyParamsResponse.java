/*
 * JAXB wrapper for the reply of a call that returns customer property parameters; the list travels
 * as repeated child elements named return with no namespace, inside a root element in the service
 * namespace.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;

@XmlRootElement(name = "customerPropertyParamsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerPropertyParamsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerPropertyParamsResponse {

	/**
	 * JAXB reads and writes this field directly because access is by field, so the getter and
	 * setter play no part in binding; each list item becomes its own return element, and a null
	 * list writes none.
	 */
	@XmlElement(name = "return", namespace = "")
	private List<CustomerPropertyParam> _return;

	public List<CustomerPropertyParam> getReturn() {
		return this._return;
	}

	public void setReturn(List<CustomerPropertyParam> _return) {
		this._return = _return;
	}

}
