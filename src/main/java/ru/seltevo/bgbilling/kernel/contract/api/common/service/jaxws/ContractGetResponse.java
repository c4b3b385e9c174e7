/*
 * Wraps a Contract bean as the return element of the contractGetResponse root element. The nested
 * layout of that element comes from the Contract class's own JAXB mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

@XmlRootElement(name = "contractGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractGetResponse {

	/**
	 * Named _return because return is a Java keyword. It is null when the element is absent.
	 */
	@XmlElement(name = "return", namespace = "")
    private Contract _return;

    public Contract getReturn() {
        return this._return;
    }

    public void setReturn(Contract _return) {
        this._return = _return;
    }

}
