/*
 * JAXB-bound response holding one boolean result, mapped to hasModuleInstanceResponse in the
 * service namespace. JAXB binds the field directly rather than going through isReturn and
 * setReturn.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "hasModuleInstanceResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hasModuleInstanceResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class HasModuleInstanceResponse {

	/**
	 * Unqualified return element. A fresh instance holds false until the field is set or
	 * unmarshalled, so an absent element reads as false.
	 */
	@XmlElement(name = "return", namespace = "")
	private boolean _return;

	public boolean isReturn() {
		return this._return;
	}

	public void setReturn(boolean _return) {
		this._return = _return;
	}
}
