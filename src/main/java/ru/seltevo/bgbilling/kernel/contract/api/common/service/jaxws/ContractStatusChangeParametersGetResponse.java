/*
 * Wraps the reply to contractStatusChangeParametersGet, carrying a ContractStatusChangeParameters
 * bean under a child element named return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatusChangeParameters;

@XmlRootElement(name = "contractStatusChangeParametersGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusChangeParametersGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractStatusChangeParametersGetResponse {

    /**
     * Named _return because return is reserved in Java, while the XML element is return. The field
     * is null if the reply omits it, so getReturn can yield null.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractStatusChangeParameters _return;

    public ContractStatusChangeParameters getReturn() {
        return this._return;
    }

    public void setReturn(ContractStatusChangeParameters value) {
        this._return = value;
    }

}
