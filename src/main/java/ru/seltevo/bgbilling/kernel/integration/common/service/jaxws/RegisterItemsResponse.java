/*
 * JAXB wrapper for the registerItemsResponse element, carrying the Result that registerItems
 * returns under the element name return.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Result;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "registerItemsResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "registerItemsResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class RegisterItemsResponse
{

    @XmlElement(name = "return", namespace = "")
	private Result returnValue;

	public Result getReturn() {
		return returnValue;
	}

	public void setReturn(Result returnValue) {
		this.returnValue = returnValue;
	}

}
