/*
 * JAXB wrapper for the getDynJar response, carrying the OUT data parameter of that method as a
 * DataHandler in a single data element under the getDynJarResponse root element.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.activation.DataHandler;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="getDynJarResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="getDynJarResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class GetDynJarResponse
{
	@XmlMimeType("application/octet-stream")
	@XmlElement(name="data", namespace="", nillable=false)
	private DataHandler data;

	public DataHandler getData()
	{
		return data;
	}

	public void setData( DataHandler data )
	{
		this.data = data;
	}
}
