/*
 * Returns a plain String under the unqualified return child of contractParameterGroupJsonResponse,
 * bound through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterGroupJsonResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupJsonResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupJsonResponse
{
	/**
	 * The result is a single text value rather than a bound bean, so any structure inside it is
	 * not described by this binding; a null value writes no element.
	 */
	@XmlElement( name = "return", namespace = "")
	private String _return;

	public String getReturn()
	{
		return _return;
	}

	public void setReturn( String _return )
	{
		this._return = _return;
	}
}
