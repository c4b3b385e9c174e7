/*
 * JAXB response wrapper for contractByTitle, holding the single Contract the operation returns.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

@XmlRootElement(name = "contractByTitleResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractByTitleResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return"
})
public class ContractByTitleResponse {

    // Named _return because return is reserved in Java, while the XML element stays return; null
    // when the response carries no return element.
    @XmlElement(name = "return", namespace = "")
    private Contract _return;

    /**
     * 
     * @return
     *     returns ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract
     */
    public Contract getReturn() {
        // Returns the unmarshalled Contract reference as stored, with no copy.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(Contract _return) {
        this._return = _return;
    }

}
