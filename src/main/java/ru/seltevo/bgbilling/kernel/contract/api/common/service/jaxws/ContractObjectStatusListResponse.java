/*
 * Reply wrapper for contractObjectStatusList that carries a list of ContractStatus entries.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

@XmlRootElement(name = "contractObjectStatusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectStatusListResponse {

    /**
     * A List field with no wrapper annotation is written as one repeated return element per entry.
     * An empty or null list therefore produces no return elements at all, and on reading such a
     * reply the field may be null rather than an empty list.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractStatus> _return;

    public List<ContractStatus> getReturn() {
        return _return;
    }

    public void setReturn(List<ContractStatus> _return) {
        this._return = _return;
    }
}
