/*
 * JAXB request wrapper for deleteFiles, carrying the varargs names of that method as a sequence of
 * arg0 elements in the deleteFiles root element.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="deleteFiles", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="deleteFiles", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class DeleteFiles
{
	/**
	 * nillable=true writes each null entry as a nil arg0 element instead of skipping it, so the
	 * receiver sees an array of the same length.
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
