/*
 * Asks for one group attribute by id through a contractParameterGroupAttrGet element; the id is an
 * unqualified child bound directly to the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterGroupAttrGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrGet
{
	/**
	 * Primitive, so a request without an id element reads as 0 rather than null.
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
