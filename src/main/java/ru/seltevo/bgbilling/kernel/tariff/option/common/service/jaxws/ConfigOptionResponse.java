/*
 * Response wrapper that carries one string result in an unqualified return element. JAXB reads and
 * writes the field directly, so the getter and setter are only for Java callers.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "configOptionResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "configOptionResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ConfigOptionResponse {
	/**
	 * The empty namespace keeps return unqualified while the root element stays in the service
	 * namespace. A null value leaves the element out of the marshalled XML.
	 */
	@XmlElement(
			name = "return",
			namespace = ""
	)
	private String _return;

	public String getReturn() {
		return this._return;
	}

	public void setReturn(String _return) {
		this._return = _return;
	}
}
