/*
 * Request wrapper for deleteTepmlate, carrying the template id as a single id element inside the
 * deleteTepmlate root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="deleteTepmlate", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="deleteTepmlate", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class DeleteTepmlate
{
	/**
	 * A primitive int, so an id element missing from the request unmarshals as 0 rather than null.
	 */
	@XmlElement(name="id", namespace="", nillable=false)
	private int id;

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}
}
