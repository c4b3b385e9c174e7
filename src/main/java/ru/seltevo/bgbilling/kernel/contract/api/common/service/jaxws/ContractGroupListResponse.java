/*
 * Response wrapper for contractGroupList that returns the groups as a list inside a
 * contractGroupListResponse element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;

@XmlRootElement(name = "contractGroupListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractGroupListResponse {

    /**
     * Each ContractGroup is marshalled as a separate return element in list order, and a null list
     * produces no return elements at all.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractGroup> _return;

    public List<ContractGroup> getReturn() {
        return _return;
    }

    public void setReturn(List<ContractGroup> _return) {
        this._return = _return;
    }

}
