/*
 * JAXB request wrapper for deleteClasses; the names that method takes as varargs travel as
 * repeated arg0 elements.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="deleteClasses", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="deleteClasses", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class DeleteClasses
{
	/**
	 * Because nillable=true, a null entry in the array is written as an arg0 element marked nil
	 * rather than dropped, so entry positions survive the round trip.
	 */
	@XmlElement(name="arg0", namespace="", nillable=true)
	private String[] arg0;

	public String[] getArg0()
	{
		return arg0;
	}

	public void setArg0( String[] arg0 )
	{
		this.arg0 = arg0;
	}
}
