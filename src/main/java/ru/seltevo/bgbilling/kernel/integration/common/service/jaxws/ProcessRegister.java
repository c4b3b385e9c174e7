/*
 * JAXB wrapper for the processRegister request element, carrying the register type and id that
 * IntegrationService.processRegister takes. Field access binds the private fields directly, and
 * propOrder puts registerType before registerId in the XML.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "processRegister", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "processRegister", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/", propOrder = { "registerType", "registerId" })
public class ProcessRegister
{

    // This is an unqualified child element; both fields are primitive ints, so missing elements
    // unmarshal as 0.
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
