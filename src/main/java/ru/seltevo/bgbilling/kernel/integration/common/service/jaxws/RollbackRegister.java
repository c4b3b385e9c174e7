/*
 * JAXB wrapper for the rollbackRegister request element, carrying the register type and id that
 * IntegrationService.rollbackRegister takes. Field access binds the private fields directly, and
 * propOrder fixes registerType before registerId in the XML.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "rollbackRegister", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "rollbackRegister", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/", propOrder = { "registerType", "registerId" })
public class RollbackRegister
{

    // An empty namespace keeps both argument elements unqualified; as primitive ints, absent
    // elements unmarshal as 0.
    @XmlElement(namespace = "")
    private int registerType;

    @XmlElement(namespace = "")
	private int registerId;

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public int getRegisterId() {
		return registerId;
	}

	public void setRegisterId(int registerId) {
		this.registerId = registerId;
	}

}
