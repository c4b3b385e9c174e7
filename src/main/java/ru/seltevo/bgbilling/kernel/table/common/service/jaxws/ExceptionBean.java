/*
 * XML wrapper for a fault of the table service. It carries only the exception message, is bound by
 * field and uses the same namespace as the service's request and response wrappers.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Exception", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Exception", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
public class ExceptionBean
{

	private String message;

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
