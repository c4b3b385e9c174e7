/*
 * Request wrapper for getDynJar, holding only the common flag. The data holder of that method is
 * an OUT parameter, so it appears in the response wrapper rather than here.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="getDynJar", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="getDynJar", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class GetDynJar
{
	/**
	 * A primitive boolean, so an absent common element unmarshals as false.
	 */
	@XmlElement(name="common", namespace="", nillable=false)
	private boolean common;

	public boolean isCommon()
	{
		return common;
	}

	public void setCommon( boolean common )
	{
		this.common = common;
	}	
}
