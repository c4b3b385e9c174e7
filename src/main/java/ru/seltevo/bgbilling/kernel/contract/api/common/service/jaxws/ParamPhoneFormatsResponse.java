/*
 * JAXB-bound response carrying a single string result for paramPhoneFormats, written as an
 * unqualified return child element. JAXB binds the field directly through field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paramPhoneFormatsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramPhoneFormatsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ParamPhoneFormatsResponse {

	/**
	 * Null until set. The underscore in the field name sidesteps the reserved word return, while
	 * the XML name stays return.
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
