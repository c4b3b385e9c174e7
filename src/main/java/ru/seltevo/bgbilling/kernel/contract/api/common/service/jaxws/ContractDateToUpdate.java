/*
 * Binds the contractDateToUpdate root element to a contract id and a java.util.Date. propOrder
 * writes contractId before dateTo.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(name = "contractDateToUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractDateToUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "dateTo"
})
public class ContractDateToUpdate {

	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// JAXB maps java.util.Date to xs:dateTime by default, so the XML value is a full date-time
	// rather than a bare date. It stays null when the element is missing.
	@XmlElement(name = "dateTo", namespace = "")
    private Date dateTo;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

}
