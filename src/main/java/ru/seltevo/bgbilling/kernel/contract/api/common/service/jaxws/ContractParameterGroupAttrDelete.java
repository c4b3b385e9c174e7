/*
 * Names one group attribute by its id in a contractParameterGroupAttrDelete element, with id
 * written as an unqualified child bound straight to the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterGroupAttrDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrDelete
{
	/**
	 * An int, so an absent id element unmarshals as 0 rather than failing here.
	 */
	@XmlElement( name="id", namespace = "")
	private int id;

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}
}
