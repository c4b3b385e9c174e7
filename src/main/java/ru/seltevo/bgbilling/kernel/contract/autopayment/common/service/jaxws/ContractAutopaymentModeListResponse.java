/*
 * Response wrapper for contractAutopaymentModeList, returning the contract's modes under a
 * "return" element.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "contractAutopaymentModeListResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractAutopaymentModeListResponse", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class ContractAutopaymentModeListResponse {

    /**
     * Each list entry becomes a separate repeated return element. An entry may be any
     * ContractAutopaymentMode subclass, distinguished by xsi:type when its class is in the JAXB
     * context. The field is named _return because return is reserved.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractAutopaymentMode> _return;

    public List<ContractAutopaymentMode> getReturn() {
        return this._return;
    }

    public void setReturn(List<ContractAutopaymentMode> list) {
        this._return = list;
    }

}
