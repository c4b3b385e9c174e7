/*
 * JAXB-bound response for personalTariffUpdate holding a single int result under an unqualified
 * return element. JAXB reads and writes the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "personalTariffUpdateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffUpdateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class PersonalTariffUpdateResponse {

	/**
	 * Primitive int, so it is 0 until set and stays 0 if the return element is missing.
	 */
	@XmlElement(name = "return", namespace = "")
	private int _return;

	public int getReturn() {
		return this._return;
	}

	public void setReturn(int _return) {
		this._return = _return;
	}
}
