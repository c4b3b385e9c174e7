/*
 * JAXB-bound request wrapper for personalTariffGet carrying a single int id as an unqualified
 * child element. JAXB reads and writes the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "personalTariffGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalTariffGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class PersonalTariffGet {

	/**
	 * Defaults to 0 when no id element is present, because the field is a primitive.
	 */
	@XmlElement(name = "id", namespace = "")
	private int id;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
