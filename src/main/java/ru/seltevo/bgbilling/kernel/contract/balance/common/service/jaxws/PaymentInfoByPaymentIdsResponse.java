/*
 * Reply wrapper for paymentInfoByPaymentIds, binding its list of PaymentInfo beans by field under
 * the paymentInfoByPaymentIdsResponse root.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;

@XmlRootElement(name = "paymentInfoByPaymentIdsResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentInfoByPaymentIdsResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentInfoByPaymentIdsResponse {

    /**
     * Each PaymentInfo becomes one repeated return element with no enclosing wrapper, and the
     * underscore avoids the keyword. The setter stores the caller's list rather than a copy, so
     * later edits to it show up here.
     */
    @XmlElement(name = "return", namespace = "")
    private List<PaymentInfo> _return;

    public List<PaymentInfo> getReturn() {
        return this._return;
    }

    public void setReturn(List<PaymentInfo> _return) {
        this._return = _return;
    }

}
