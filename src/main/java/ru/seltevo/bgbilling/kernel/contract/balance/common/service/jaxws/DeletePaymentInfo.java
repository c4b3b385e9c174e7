/*
 * Identifies one payment info record by integer id for deletion, marshalled as the root element
 * deletePaymentInfo; DeletePaymentInfoResponse is the empty reply.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deletePaymentInfo", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deletePaymentInfo", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class DeletePaymentInfo {

    /**
     * Always written because it is a primitive int, so an unset id goes out as 0. No validation
     * happens in this class.
     */
    @XmlElement(name = "paymentInfoId", namespace = "")
    private int paymentInfoId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getPaymentInfoId() {
        return paymentInfoId;
    }

    /**
     * 
     * @param paymentInfoId
     *     the value for the paymentInfoId property
     */
    public void setPaymentInfoId(int paymentInfoId) {
        this.paymentInfoId = paymentInfoId;
    }

}
