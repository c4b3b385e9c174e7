/*
 * Holds the JAXB bean for a fault element named Exception in the service namespace; it carries
 * only a message string, and with field access the private field is what gets marshalled.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="Exception", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="Exception", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
public class ExceptionBean {
	
	/**
	 * A null message leaves the element out of the output.
	 */
	private String message;

	/**
	 * 
	 * @return
	 * 	returns String
	 */
	public String getMessage() {
	    return this.message;
	}

	/**
	 * 
	 * @param message
	 * 	the value for the message property
	 */
	public void setMessage(String message) {
	    this.message = message;
	}

}
