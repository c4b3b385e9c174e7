/*
 * JAXB wrapper for the getLoadPatternList request, holding its single registerType argument; with
 * only one field, no propOrder is needed.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "getLoadPatternList", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "getLoadPatternList", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class GetLoadPatternList
{

    /**
     * This is a primitive int, so a request without this element unmarshals as 0, the
     * PAYMENT_REGISTER value.
     */
    @XmlElement(namespace = "")
	private int registerType;

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}
}
