/*
 * Holds the JAXB wrapper for the doUtil operation's response, so that the operation's single
 * string result is marshalled inside a doUtilResponse element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * wrapper bean of the web method
 */

@XmlRootElement(name="doUtilResponse", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="doUtilResponse", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
public class DoUtilResponse {

	/**
	 * Field access means this field itself is marshalled, as an unqualified element named return;
	 * a null value leaves the element out.
	 */
	@XmlElement(name="return", namespace="")
	private String _return;

	/**
	 * 
	 * @return
	 * 	returns String
	 */
	public String getReturn() {
		return this._return;
	}

	/**
	 * 
	 * @param value
	 * 	the value for the _return property
	 */
	public void setReturn(String value) {
		this._return = value;
	}

}
