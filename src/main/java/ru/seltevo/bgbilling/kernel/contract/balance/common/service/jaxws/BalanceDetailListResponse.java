/*
 * Binds the balanceDetailListResponse element, whose only content is a list of BalanceDetailItem
 * beans. JAXB fills the field directly through field access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDetailItem;

@XmlRootElement(name = "balanceDetailListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "balanceDetailListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class BalanceDetailListResponse {

    /**
     * The field has a leading underscore because return is a Java keyword, while the XML name
     * stays return. Each list entry is written as its own repeated return element. If no such
     * element is present, the field stays null rather than becoming an empty list.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BalanceDetailItem> _return;

    /**
     * 
     * @return
     *     returns List<ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDetailItem>
     */
    public List<BalanceDetailItem> getReturn() {
        // Returns the stored list itself, so any change the caller makes to it shows up in this
        // bean.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(List<BalanceDetailItem> _return) {
        this._return = _return;
    }

}
