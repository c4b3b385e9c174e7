/*
 * Carries the checkContractLimitUpdate reply: a boolean outcome in a return element, then an
 * optional amount, in the order propOrder sets.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "checkContractLimitUpdateResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkContractLimitUpdateResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "_return", "amount" })
public class CheckContractLimitUpdateResponse {
    public boolean isReturn() {
        return _return;
    }

    public void setReturn(boolean _return) {
        this._return = _return;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    // The field is named _return because return is a Java keyword. The element name restores the
    // plain name, and propOrder refers to the field name. As a primitive it is always written,
    // defaulting to false.
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    // Integer rather than int, so it can be null, and then JAXB writes no amount element.
    @XmlElement(name = "amount", namespace = "")
    private Integer amount;
}
