/*
 * Wraps the reply of getContractLabelIds, writing the label ids as repeated return elements, one
 * for each Integer, in list order.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "getContractLabelIdsResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelIdsResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractLabelIdsResponse {

    /**
     * A null list and an empty one both produce no return elements, so a client gets no ids either
     * way; setReturn stores the list passed to it, not a copy.
     */
    @XmlElement(name = "return", namespace = "")
    private List<Integer> _return;

    /**
     * 
     * @return
     *     returns List<Integer>
     */
    public List<Integer> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<Integer> _return) {
        this._return = _return;
    }

}
