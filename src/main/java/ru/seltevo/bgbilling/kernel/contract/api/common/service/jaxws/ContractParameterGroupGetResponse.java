/*
 * Returns one ContractParameterGroup under the unqualified return child of
 * contractParameterGroupGetResponse, with JAXB reading and writing the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;

@XmlRootElement(name = "contractParameterGroupGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupGetResponse
{
	/**
	 * The underscore avoids the reserved word return; a null value writes no return element,
	 * leaving only the root.
	 */
	@XmlElement( name = "return", namespace = "")
	private ContractParameterGroup _return;

	public ContractParameterGroup getReturn()
	{
		return _return;
	}

	public void setReturn( ContractParameterGroup _return )
	{
		this._return = _return;
	}
}
