/*
 * Response wrapper for contractGroupGet that carries the fetched ContractGroup back to the caller
 * inside a contractGroupGetResponse element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;

@XmlRootElement(name = "contractGroupGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractGroupGetResponse {

    /**
     * The field is named _return because return is a Java keyword, but the XML element is still
     * called return. When the value is null, the element is left out on marshalling.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractGroup _return;

    public ContractGroup getReturn() {
        return _return;
    }

    public void setReturn(ContractGroup _return) {
        this._return = _return;
    }

}
