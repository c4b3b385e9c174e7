/*
 * JAXB-bound response for personalTariffGet wrapping one PersonalTariff bean under an unqualified
 * return element. JAXB binds the field directly and marshals the bean by its own mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;

@XmlRootElement(name = "personalTariffGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class PersonalTariffGetResponse {

	/**
	 * Null until set. When it is null, JAXB writes no return element, so a caller reading the
	 * reply must handle an absent tariff.
	 */
	@XmlElement(name = "return", namespace = "")
	private PersonalTariff _return;

	public PersonalTariff getReturn() {
		return this._return;
	}

	public void setReturn(PersonalTariff _return) {
		this._return = _return;
	}
}
