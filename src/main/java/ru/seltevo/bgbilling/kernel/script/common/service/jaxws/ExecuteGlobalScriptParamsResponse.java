/*
 * JAXB response wrapper for executeGlobalScriptParams, holding the script's String result in an
 * unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "executeGlobalScriptParamsResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "executeGlobalScriptParamsResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class ExecuteGlobalScriptParamsResponse
{
	/**
	 * The element is named return, a Java keyword, so the field needs the underscore and the
	 * accessors are getReturn and setReturn.
	 */
	@XmlElement(name = "return", namespace = "")
	private String _return;

	public String getReturn()
	{
		return this._return;
	}

	public void setReturn(String value)
	{
		this._return = value;
	}
}
