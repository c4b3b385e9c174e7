/*
 * JAXB request wrapper for deleteBackup, carrying the backup id as the unqualified arg0 element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteBackup", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBackup", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class DeleteBackup
{
	/**
	 * Field access lets JAXB bind this field directly; the arg0 accessors serve Java callers.
	 */
	@XmlElement(name = "arg0", namespace = "")
	private int id;

	public int getArg0()
	{
		return this.id;
	}

	public void setArg0(int id)
	{
		this.id = id;
	}
}
