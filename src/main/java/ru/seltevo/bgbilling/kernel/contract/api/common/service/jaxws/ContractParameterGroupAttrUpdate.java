/*
 * Carries one ContractParameterGroupAttr as the unqualified parameter child of
 * contractParameterGroupAttrUpdate, bound through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;

@XmlRootElement(name = "contractParameterGroupAttrUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrUpdate
{
	/**
	 * Unlike the id-based requests, this sends the whole bean; if it is null, JAXB writes no
	 * parameter element and the root goes out empty.
	 */
	@XmlElement( name="parameter", namespace = "")
	private ContractParameterGroupAttr parameter;

	public ContractParameterGroupAttr getParameter()
	{
		return parameter;
	}

	public void setParameter( ContractParameterGroupAttr parameter )
	{
		this.parameter = parameter;
	}
}
