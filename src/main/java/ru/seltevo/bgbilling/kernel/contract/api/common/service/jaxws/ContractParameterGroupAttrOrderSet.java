/*
 * Sends a list of ContractParameterGroupAttr in a contractParameterGroupAttrOrderSet element, one
 * unqualified arg0 child per item, bound through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;

@XmlRootElement(name = "contractParameterGroupAttrOrderSet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrOrderSet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrOrderSet
{
	/**
	 * Items are written and read in list order, so the sequence of arg0 elements survives the
	 * round trip; a null list writes no arg0 elements at all.
	 */
	@XmlElement( name="arg0", namespace = "")
	private List<ContractParameterGroupAttr> arg0;

	public List<ContractParameterGroupAttr> getArg0()
	{
		return arg0;
	}

	public void setArg0( List<ContractParameterGroupAttr> arg0 )
	{
		this.arg0 = arg0;
	}
}
