/*
 * Data holder for one table of a component, pairing a key with a title. Both getters carry
 * @XmlAttribute, so JAXB writes the two values as XML attributes rather than child elements.
 */
package ru.seltevo.bgbilling.kernel.table.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.GuiTitlable;

/**
 * A table of a component: its key and title.
 */
public class TableDto implements GuiTitlable
{
	private String key;
	private String title;

	@XmlAttribute
	public String getKey()
	{
		return key;
	}

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * The GUI title is the title field itself, so a table with no title has a null GUI title.
	 */
	@Override
	public String getGuiTitle()
	{
		return title;
	}
}
