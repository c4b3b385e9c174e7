/*
 * Response wrapper for contractParameterList, returning a list of IdTitleValue entries under a
 * root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitleValue;

@XmlRootElement(name = "contractParameterListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterListResponse {

    /**
     * This is serialised as one unqualified return element per entry, in list order. An empty list
     * writes no return element at all, so an empty result and a missing one look the same on the
     * wire.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitleValue> _return;

    /**
     * 
     * @return
     *     returns List<IdTitleValue>
     */
    public List<IdTitleValue> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<IdTitleValue> _return) {
        this._return = _return;
    }

}
