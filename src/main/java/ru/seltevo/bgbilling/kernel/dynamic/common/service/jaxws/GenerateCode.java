/*
 * JAXB request wrapper for generateCode, holding the GeneratorOptions argument as an arg0 element
 * inside the generateCode root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;

@XmlRootElement(name="generateCode", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="generateCode", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class GenerateCode
{
	/**
	 * With nillable=false, a null options object is left out of the XML instead of being sent as a
	 * nil element, so the receiver gets no arg0 at all.
	 */
	@XmlElement(name="arg0", namespace="", nillable=false)
	private GeneratorOptions arg0;

	public GeneratorOptions getArg0()
	{
		return arg0;
	}

	public void setArg0( GeneratorOptions arg0 )
	{
		this.arg0 = arg0;
	}
}
