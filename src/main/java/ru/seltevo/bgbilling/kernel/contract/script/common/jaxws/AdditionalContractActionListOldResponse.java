/*
 * JAXB wrapper for the additionalContractActionListOld response, which holds the list of
 * AdditionalContractAction beans the operation returns.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;

@XmlRootElement(name = "additionalContractActionListOldResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "additionalContractActionListOldResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/")
public class AdditionalContractActionListOldResponse {

    /**
     * Named _return because return is a Java keyword, while the element name maps it back to
     * return. Each list item is written as one return element, and a null list writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<AdditionalContractAction> _return;

    public List<AdditionalContractAction> getReturn() {
        return this._return;
    }

    public void setReturn(List<AdditionalContractAction> _return) {
        this._return = _return;
    }

}
