/*
 * Returns the parameter groups as a list under contractParameterGroupListResponse, with JAXB using
 * the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;

@XmlRootElement(name = "contractParameterGroupListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupListResponse
{
	/**
	 * Each group becomes a separate unqualified return element in list order; a null list and an
	 * empty list both write none.
	 */
	@XmlElement( name = "return", namespace = "")
	private List<ContractParameterGroup> _return;

	public List<ContractParameterGroup> getReturn()
	{
		return _return;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setReturn( List<ContractParameterGroup> _return )
	{
		this._return = _return;
	}
}
