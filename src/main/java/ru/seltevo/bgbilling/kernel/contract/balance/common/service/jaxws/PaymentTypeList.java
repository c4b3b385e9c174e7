/*
 * Carries the two nullable values of the paymentTypeList request, editable then type, in the order
 * propOrder fixes, with JAXB binding the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paymentTypeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "editable",
    "type"
})
public class PaymentTypeList {

    // A boxed Integer rather than int, so a request without this element leaves it null, and a
    // null value is omitted on output, unlike the int fields of the other requests.
    @XmlElement(name = "editable", namespace = "")
    private Integer editable;
    @XmlElement(name = "type", namespace = "")
    private Integer type;

    public Integer getEditable() {
        return this.editable;
    }

    public void setEditable(Integer editable) {
        this.editable = editable;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
