package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A script library: BeanShell code that other scripts include by its name (bgbs://...ScriptLibrary/name).
 */
public class ScriptLibrary extends Script
{
	/**
	 * The key other scripts include the library by; getByName looks it up.
	 */
	private String name;

	@XmlAttribute
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
