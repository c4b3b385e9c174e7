/*
 * JAXB request wrapper for executeGlobalScript, holding the id of the script to run in an
 * unqualified arg0 element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "executeGlobalScript", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "executeGlobalScript", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class ExecuteGlobalScript
{
	/**
	 * Bound by field with an empty namespace, so the script id travels as unqualified arg0.
	 */
	@XmlElement(name = "arg0", namespace = "")
	private int scriptId;

	public int getArg0() {
		return this.scriptId;
	}

	public void setArg0(int scriptId) {
		this.scriptId = scriptId;
	}
}
