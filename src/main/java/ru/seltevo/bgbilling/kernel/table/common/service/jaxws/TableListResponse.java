/*
 * XML response wrapper for tableList that holds the table descriptions in an unqualified "return"
 * element. With field access JAXB binds _return itself, and the accessors expose the same list
 * instance, so any change made through getReturn affects what is marshalled.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;

@XmlRootElement(name = "tableListResponse", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableListResponse", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
public class TableListResponse
{
	@XmlElement(name = "return", namespace = "")
	private List<TableDto> _return;

	public List<TableDto> getReturn()
	{
		return this._return;
	}

	public void setReturn(List<TableDto> _return)
	{
		this._return = _return;
	}
}
