/*
 * JAXB wrapper for the searchRegistersRowList request, carrying the register type and the period
 * to search, in that order as propOrder requires.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "searchRegistersRowList", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "searchRegistersRowList", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/", propOrder = { "registerType", "period" })
public class SearchRegistersRowList 
{

    // Sent as 0 for a payment register or 1 for a register of charges, matching the constants in
    // Register.
    @XmlElement(namespace = "")
	private int registerType;

    // Period is an object element, so it stays null when the request omits it, while registerType
    // falls back to 0.
    @XmlElement(namespace = "")
	private Period period;

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public Period getPeriod() {
		return period;
	}

	public void setPeriod(Period period) {
		this.period = period;
	}
}
