/*
 * JAXB wrapper for the getLoadPatternListResponse element, carrying the list of load patterns as
 * key-value pairs.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "getLoadPatternListResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "getLoadPatternListResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class GetLoadPatternListResponse
{

    /**
     * The wire name is return, which is a Java keyword, so the field is named returnValue; each
     * KeyValue in the list is written as its own return element.
     */
    @XmlElement(name = "return", namespace = "")
	private List<KeyValue> returnValue;

	public List<KeyValue> getReturn() {
		return returnValue;
	}

	public void setReturn(List<KeyValue> returnValue) {
		this.returnValue = returnValue;
	}
}
