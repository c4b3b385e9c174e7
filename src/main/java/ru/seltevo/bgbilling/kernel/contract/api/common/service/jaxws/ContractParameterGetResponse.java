/*
 * Holds the single EntityAttr result of contractParameterGet under an unqualified return child of
 * the contractParameterGetResponse root, bound through the field rather than the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

@XmlRootElement(name = "contractParameterGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGetResponse
{
	/**
	 * return is a Java keyword, so the field takes a leading underscore while the annotation keeps
	 * the XML name return; a null value writes no return element.
	 */
	@XmlElement( name = "return", namespace = "")
	private EntityAttr _return;

	public EntityAttr getReturn()
	{
		return _return;
	}

	public void setReturn( EntityAttr _return )
	{
		this._return = _return;
	}
}
