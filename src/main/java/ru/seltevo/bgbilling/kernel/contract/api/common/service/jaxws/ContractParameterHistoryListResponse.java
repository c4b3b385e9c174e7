/*
 * Response wrapper for contractParameterHistoryList, carrying the history records as a list under
 * a root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;

@XmlRootElement(name = "contractParameterHistoryListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterHistoryListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterHistoryListResponse {

    /**
     * Each list entry is written as its own unqualified return element, in list order; the
     * underscore avoids the return keyword. With no entries, no return element appears and the
     * field may stay null, so readers of getReturn should check for null before iterating.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractParameterHistoryData> _return;

    /**
     * 
     * @return
     *     returns List<ContractParameterHistoryData>
     */
    public List<ContractParameterHistoryData> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<ContractParameterHistoryData> _return) {
        this._return = _return;
    }

}
