/*
 * Binds the paymentTypeTree element to a bean holding an int editable value and a boolean
 * showEmptyRoot. JAXB reads the fields directly and writes them as unqualified children in that
 * order.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

//Элемент paymentTypeTree
@XmlRootElement(name = "paymentTypeTree", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeTree", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "editable",
    "showEmptyRoot"
})
public class PaymentTypeTree {

    // Kept as an int rather than a boolean, so any integer passes through unchanged; a missing
    // element yields 0.
    @XmlElement(name = "editable", namespace = "")
    private int editable;
    // Because the field is primitive, a missing element unmarshals to false.
    @XmlElement(name = "showEmptyRoot", namespace = "")
    private boolean showEmptyRoot;

    public int getEditable() {
        return this.editable;
    }

    public void setEditable(int value) {
        this.editable = value;
    }

    public boolean isShowEmptyRoot() {
        return this.showEmptyRoot;
    }

    public void setShowEmptyRoot(boolean value) {
        this.showEmptyRoot = value;
    }

}
