/*
 * Reply element for contractLimitParametersGet. It wraps one ContractLimitParameters bean in a
 * child element named return, and that bean's own JAXB mapping supplies the nested content.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;

@XmlRootElement(name = "contractLimitParametersGetResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitParametersGetResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLimitParametersGetResponse {
    public ContractLimitParameters getReturn() {
        return _return;
    }

    public void setReturn(ContractLimitParameters _return) {
        this._return = _return;
    }

    /**
     * _return stands for return, a reserved word. A null value writes no return element. The
     * object is kept by reference, so later changes to it show up in the marshalled XML.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractLimitParameters _return;
}
