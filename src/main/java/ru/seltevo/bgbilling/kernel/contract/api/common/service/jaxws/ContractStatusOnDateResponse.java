/*
 * Carries the ContractStatus result of a status-on-date call as the XML reply element, paired with
 * the ContractStatusOnDate request. Field access means JAXB binds the private field, not the
 * getter and setter.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

@XmlRootElement(
    name = "contractStatusOnDateResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractStatusOnDateResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractStatusOnDateResponse {

    /**
     * Unqualified child named return. A null status is left out of the XML rather than written as
     * an empty element.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private ContractStatus _return;

    /**
     * 
     * @return
     *     returns ContractStatus
     */
    public ContractStatus getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ContractStatus _return) {
        this._return = _return;
    }

}
