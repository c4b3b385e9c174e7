package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * A global script: a title and the dynamic class (implementing GlobalScript) that runs it.
 */
public class GlobalScriptLink extends IdTitle
{
	/**
	 * Full name of the dynamic class run for this script, sent as an XML attribute.
	 */
	private String className;

	@XmlAttribute
	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}
}
