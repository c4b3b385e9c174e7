/*
 * Returns the dates for a ContractTariffChangeAvailableDateList request as a list of Date values
 * in the XML reply element. JAXB accesses the private list directly, without calling the
 * accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.List;

@XmlRootElement(
    name = "contractTariffChangeAvailableDateListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffChangeAvailableDateListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffChangeAvailableDateListResponse {

    /**
     * Each Date becomes a separate unqualified return element carrying an XML date-time, in list
     * order. A null or empty list yields no elements.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private List<Date> _return;

    /**
     * 
     * @return
     *     returns List<Date>
     */
    public List<Date> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<Date> _return) {
        this._return = _return;
    }

}
