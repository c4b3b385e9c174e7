/*
 * XML response wrapper for tableComponentList that holds the component list in an unqualified
 * "return" element. With field access JAXB binds _return directly, and the accessors pass the same
 * list reference through without copying it.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;

@XmlRootElement(name = "tableComponentListResponse", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableComponentListResponse", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
public class TableComponentListResponse
{
	/**
	 * An empty namespace keeps this child element unqualified inside the namespaced wrapper.
	 */
	@XmlElement(name = "return", namespace = "")
	private List<TableComponentDto> _return;

	public List<TableComponentDto> getReturn()
	{
		return this._return;
	}

	public void setReturn(List<TableComponentDto> _return)
	{
		this._return = _return;
	}
}
