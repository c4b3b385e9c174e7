/*
 * Wraps the reply to contractStatusList, carrying a list of ContractStatus beans as repeated
 * return elements.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

@XmlRootElement(name = "contractStatusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractStatusListResponse {

    /**
     * Each list entry becomes its own return element, in list order. Marshalling a null list and
     * an empty list both produce no return elements, so a receiver cannot tell them apart.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractStatus> _return;

    public List<ContractStatus> getReturn() {
        return this._return;
    }

    public void setReturn(List<ContractStatus> value) {
        this._return = value;
    }

}
