/*
 * Maps one XML element carrying a single unqualified contract id onto a private int field that
 * JAXB reads and writes directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuContractList", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuContractList", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuContractList {

    /**
     * As a primitive int, a missing contractId element leaves the field at 0. A request without
     * the id therefore cannot be told apart from one sending 0.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
