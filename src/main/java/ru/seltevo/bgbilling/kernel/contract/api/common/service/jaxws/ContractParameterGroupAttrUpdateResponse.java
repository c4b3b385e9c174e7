/*
 * Returns a single int under the unqualified return child of
 * contractParameterGroupAttrUpdateResponse, bound through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterGroupAttrUpdateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupAttrUpdateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupAttrUpdateResponse
{
	/**
	 * Named _return since return is a Java keyword; being a primitive, it is always written, and
	 * it defaults to 0 when the element is missing on read.
	 */
	@XmlElement( name = "return", namespace = "")
	private int _return;

	public int getReturn()
	{
		return _return;
	}

	public void setReturn( int _return )
	{
		this._return = _return;
	}
}
