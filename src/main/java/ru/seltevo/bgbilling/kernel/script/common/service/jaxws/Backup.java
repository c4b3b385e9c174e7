/*
 * JAXB request wrapper for the backup operation, putting the ScriptBackup argument in an arg0
 * element under a backup root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;

@XmlRootElement(name = "backup", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "backup", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class Backup
{
	/**
	 * An empty namespace leaves arg0 unqualified, and the accessors use the wire name arg0.
	 */
	@XmlElement(name = "arg0", namespace = "")
	private ScriptBackup scriptBackup;

	public ScriptBackup getArg0()
	{
		return scriptBackup;
	}

	public void setArg0(ScriptBackup scriptBackup)
	{
		this.scriptBackup = scriptBackup;
	}
}
