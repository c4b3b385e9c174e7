/*
 * JAXB request wrapper for executeGlobalScriptParams: arg0 holds the script id and arg1 the
 * ParameterMap, and propOrder makes them appear in that order.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.ParameterMap;

@XmlRootElement(name = "executeGlobalScriptParams", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "executeGlobalScriptParams", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/", propOrder = {"arg0", "arg1"})
public class ExecuteGlobalScriptParams
{
	// field names are referenced by propOrder
	@XmlElement(name = "arg0", namespace = "")
	private int arg0;
	// Carries the ParameterMap for the script; it follows arg0 because of propOrder.
	@XmlElement(name = "arg1", namespace = "")
	private ParameterMap arg1;

	public int getArg0() {
		return this.arg0;
	}

	// Takes the script id and stores it under its wire name arg0.
	public void setArg0(int scriptId) {
		this.arg0 = scriptId;
	}

	public ParameterMap getArg1()
	{
		return arg1;
	}

	public void setArg1(ParameterMap params)
	{
		this.arg1 = params;
	}
}
