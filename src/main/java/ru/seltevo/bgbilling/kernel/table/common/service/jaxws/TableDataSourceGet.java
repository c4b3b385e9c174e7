/*
 * XML request wrapper for tableDataSourceGet that holds its four call arguments as unqualified
 * child elements, bound by field.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;

@XmlRootElement(name = "tableDataSourceGet", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableDataSourceGet", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/", propOrder = { "component",
		"componentId", "tableKey", "tableParams" })
public class TableDataSourceGet
{
	@XmlElement(name = "component", namespace = "")
	private String component;

	// This is a primitive int, so an absent element leaves it at 0 rather than null.
	@XmlElement(name = "componentId", namespace = "")
	private int componentId;

	@XmlElement(name = "tableKey", namespace = "")
	private String tableKey;

	// Unlike the other three elements, this one is a structured bean that is passed through to the
	// service unchanged.
	@XmlElement(name = "tableParams", namespace = "")
	private BGUTableParams tableParams;

	public String getComponent()
	{
		return this.component;
	}

	public void setComponent(String component)
	{
		this.component = component;
	}

	public int getComponentId()
	{
		return this.componentId;
	}

	public void setComponentId(int componentId)
	{
		this.componentId = componentId;
	}

	public String getTableKey()
	{
		return this.tableKey;
	}

	public void setTableKey(String tableKey)
	{
		this.tableKey = tableKey;
	}

	public BGUTableParams getTableParams()
	{
		return this.tableParams;
	}

	public void setTableParams(BGUTableParams tableParams)
	{
		this.tableParams = tableParams;
	}
}
