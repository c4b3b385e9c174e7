/*
 * Returns the group attributes as a list under contractParameterGroupAttrListResponse, with JAXB
 * binding the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;

@XmlRootElement(name = "contractParameterGroupAttrListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrListResponse
{
	/**
	 * Each list item becomes its own unqualified return element, in list order; a null list and an
	 * empty list both write no return elements, so the two look alike on the wire.
	 */
	@XmlElement( name = "return", namespace = "")
	private List<ContractParameterGroupAttr> _return;

	public List<ContractParameterGroupAttr> getReturn()
	{
		return _return;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes by the caller show up when the
	 * object is marshalled.
	 */
	public void setReturn( List<ContractParameterGroupAttr> _return )
	{
		this._return = _return;
	}
}
