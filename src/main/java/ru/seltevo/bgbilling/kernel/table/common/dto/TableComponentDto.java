/*
 * Carries one component that owns tables (kernel, module or plugin): its display title, name,
 * type, module id and table count. Each property is exposed as an XML attribute through its
 * getter, and getGuiTitle joins the title and count for display.
 */
package ru.seltevo.bgbilling.kernel.table.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.GuiTitlable;

/**
 * Компонент с информованием
 */
public class TableComponentDto implements GuiTitlable
{
	/**
	 * Название компонента для отображения
	 */
	private String componentTitle;

	/**
	 * Имя компонента
	 */
	private String componentName;

	private String type;

	/**
	 * Stays 0 unless set; TableCache sets it only for module entries.
	 */
	private int moduleId;

	private int tableCount;

	@XmlAttribute
	public String getComponentTitle()
	{
		return componentTitle;
	}

	@XmlAttribute
	public String getComponentName()
	{
		return componentName;
	}

	@XmlAttribute
	public String getType()
	{
		return type;
	}

	@XmlAttribute(name = "moduleId")
	public int getModuleId()
	{
		return moduleId;
	}

	@XmlAttribute(name = "tableCount")
	public int getTableCount()
	{
		return tableCount;
	}

	public void setComponentTitle(String componentTitle)
	{
		this.componentTitle = componentTitle;
	}

	public void setComponentName(String componentName)
	{
		this.componentName = componentName;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}

	public void setTableCount(int count)
	{
		this.tableCount = count;
	}

	@Override
	public String getGuiTitle()
	{
		// For example, title "Billing" with count 3 gives "Billing [3]"; a null title gives "null
		// [3]".
		return componentTitle+" ["+tableCount+"]";
	}
}
