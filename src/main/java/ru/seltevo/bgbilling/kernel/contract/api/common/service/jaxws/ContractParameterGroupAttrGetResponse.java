/*
 * Returns one ContractParameterGroupAttr under the unqualified return child of
 * contractParameterGroupAttrGetResponse, bound through the field rather than the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;

@XmlRootElement(name = "contractParameterGroupAttrGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrGetResponse
{
	/**
	 * Named with an underscore because return is reserved in Java; when it is null, JAXB writes no
	 * return element, so the reply is an empty root.
	 */
	@XmlElement( name = "return", namespace = "")
	private ContractParameterGroupAttr _return;

	public ContractParameterGroupAttr getReturn()
	{
		return _return;
	}

	public void setReturn( ContractParameterGroupAttr _return )
	{
		this._return = _return;
	}
}
