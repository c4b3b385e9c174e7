/*
 * JAXB wrapper for the registerItems request, holding the id of the register whose lines are
 * requested; unlike the two-argument wrappers, it carries no register type.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "registerItems", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "registerItems", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class RegisterItems
{

    /**
     * This element is unqualified; if it is missing, the id stays at 0.
     */
    @XmlElement(namespace = "")
	private int registerId;

	public int getRegisterId() {
		return registerId;
	}

	public void setRegisterId(int registerId) {
		this.registerId = registerId;
	}
}
