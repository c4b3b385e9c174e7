/*
 * XML response wrapper for tableDataSourceGet that carries one table data source in an unqualified
 * "return" element. The getter and setter pass the same object reference through.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;

@XmlRootElement(name = "tableDataSourceGetResponse", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableDataSourceGetResponse", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
public class TableDataSourceGetResponse
{
	/**
	 * Field access reads this field directly, so the XML name comes from this annotation and not
	 * from the field or accessor names.
	 */
	@XmlElement(name = "return", namespace = "")
	private BGUTableDataSource _return;

	public BGUTableDataSource getReturn()
	{
		return this._return;
	}

	public void setReturn(BGUTableDataSource _return)
	{
		this._return = _return;
	}
}
