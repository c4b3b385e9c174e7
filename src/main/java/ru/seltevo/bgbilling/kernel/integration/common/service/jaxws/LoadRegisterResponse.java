/*
 * JAXB wrapper for the loadRegisterResponse element, carrying the single int that loadRegister
 * returns.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "loadRegisterResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "loadRegisterResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class LoadRegisterResponse
{

    /**
     * Holds the id of the newly loaded register under the element name return; because it is a
     * primitive, it reads 0 when the element is missing.
     */
    @XmlElement(name = "return", namespace = "")
	private int returnValue;

	public int getReturn() {
		return returnValue;
	}

	public void setReturn(int returnValue) {
		this.returnValue = returnValue;
	}
}
