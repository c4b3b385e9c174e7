/*
 * XML request wrapper for tableList that carries the component id as a single text element.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tableList", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableList", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
public class TableList
{
	/**
	 * The id is a String here to match TableService.tableList, although other operations identify
	 * components by an int id.
	 */
	@XmlElement(name = "componentId", namespace = "")
	private String componentId;

	public String getComponentId()
	{
		return this.componentId;
	}

	public void setComponentId(String componentId)
	{
		this.componentId = componentId;
	}
}
