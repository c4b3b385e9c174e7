/*
 * JAXB wrapper for the reply to the unlink call, holding a single boolean outcome in an
 * unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerUnlinkContractResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerUnlinkContractResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerUnlinkContractResponse {

	/**
	 * Being a primitive, it is always written on marshal and stays false when the element is
	 * missing on unmarshal.
	 */
	@XmlElement(name = "return", namespace = "")
	private boolean _return;

	/**
	 * The is-prefixed getter follows the boolean bean style; JAXB ignores it because binding goes
	 * through the field.
	 */
	public boolean isReturn() {
		return this._return;
	}

	public void setReturn(boolean _return) {
		this._return = _return;
	}

}
