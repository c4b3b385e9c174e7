/*
 * JAXB request wrapper for deleteFunction, carrying the function id as the unqualified arg0
 * element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteFunction", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteFunction", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class DeleteFunction
{
	/**
	 * The wire name is arg0 whatever the field is called, and the accessors use that name.
	 */
	@XmlElement(name = "arg0", namespace = "")
	private int functionId;

	public int getArg0() {
		return this.functionId;
	}

	public void setArg0(int functionId) {
		this.functionId = functionId;
	}
}
