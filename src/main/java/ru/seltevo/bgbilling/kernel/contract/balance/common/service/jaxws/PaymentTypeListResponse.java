/*
 * Reply wrapper for paymentTypeList, binding a list of PaymentType beans by field under the
 * paymentTypeListResponse root.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;

@XmlRootElement(name = "paymentTypeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentTypeListResponse {

    /**
     * Each PaymentType is written as one repeated return element without a wrapper, and the
     * underscore avoids the keyword. The setter keeps the caller's list itself rather than a copy.
     */
    @XmlElement(name = "return", namespace = "")
    private List<PaymentType> _return;

    public List<PaymentType> getReturn() {
        return this._return;
    }

    public void setReturn(List<PaymentType> _return) {
        this._return = _return;
    }

}
