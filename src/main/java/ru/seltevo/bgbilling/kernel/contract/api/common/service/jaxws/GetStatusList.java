/*
 * JAXB-bound request wrapper for getStatusList that holds one boolean flag. Field access means
 * JAXB reads and writes onlyManual directly and bypasses the accessors below.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getStatusList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatusList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class GetStatusList {

	/**
	 * This is an unqualified child element. Because the field is a primitive, it stays false when
	 * the element is absent from the XML.
	 */
	@XmlElement(name = "onlyManual", namespace = "")
	private boolean onlyManual;

	public boolean isOnlyManual() {
		return this.onlyManual;
	}

	public void setOnlyManual(boolean onlyManual) {
		this.onlyManual = onlyManual;
	}
}
