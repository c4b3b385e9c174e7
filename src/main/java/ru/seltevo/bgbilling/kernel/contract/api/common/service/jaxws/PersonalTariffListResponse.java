/*
 * JAXB-bound response for personalTariffList holding a list of PersonalTariff beans. Each bean is
 * marshalled as one repeated unqualified return element, and field access binds the list directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;

@XmlRootElement(name = "personalTariffListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class PersonalTariffListResponse {

	@XmlElement(name = "return", namespace = "")
	private java.util.List<PersonalTariff> _return;

	/**
	 * Hands back the stored list reference rather than a copy, so edits made through it change
	 * this response.
	 */
	public java.util.List<PersonalTariff> getReturn() {
		return this._return;
	}

	public void setReturn(java.util.List<PersonalTariff> _return) {
		this._return = _return;
	}
}
