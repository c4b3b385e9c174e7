/*
 * Maps customerNewSet to an object with one integer contract identifier, which is bound by field.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerNewSet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerNewSet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerNewSet {
    /**
     * This is an unqualified child element. A request without it leaves contractId at 0, and the
     * receiver cannot tell that apart from an explicit 0.
     */
    @XmlElement(namespace = "")
    private int contractId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
