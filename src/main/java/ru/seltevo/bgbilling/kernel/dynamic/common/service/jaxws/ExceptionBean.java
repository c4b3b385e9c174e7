/*
 * JAXB bean bound as the Exception element and type in the service namespace. It holds a single
 * message string, which FIELD access writes as a message child element.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="Exception", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="Exception", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class ExceptionBean
{
	private String message;

	public String getMessage()
	{
		return message;
	}

	
	public void setMessage( String message )
	{
		this.message = message;
	}
}
