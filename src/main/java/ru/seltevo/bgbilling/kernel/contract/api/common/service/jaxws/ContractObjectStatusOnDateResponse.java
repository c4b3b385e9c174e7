/*
 * Reply wrapper for contractObjectStatusOnDate that holds at most one ContractStatus as its return
 * element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

@XmlRootElement(name = "contractObjectStatusOnDateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusOnDateResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectStatusOnDateResponse {

    /**
     * The leading underscore avoids the Java keyword. When no status is set, the return element is
     * omitted, so a reply without a return child reads back as a null status.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractStatus _return;

    public ContractStatus getReturn() {
        return _return;
    }

    public void setReturn(ContractStatus _return) {
        this._return = _return;
    }
}
