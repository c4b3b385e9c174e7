/*
 * Carries the String result of a ContractTariffCancelByCustomer call as the XML reply element.
 * JAXB binds the field directly, and the class adds no logic beyond the accessor pair.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "contractTariffCancelByCustomerResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffCancelByCustomerResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffCancelByCustomerResponse {

    /**
     * Written as an unqualified return element. A null string is omitted rather than sent as empty
     * text.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private String _return;

    /**
     * 
     * @return
     *     returns String
     */
    public String getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(String _return) {
        this._return = _return;
    }

}
