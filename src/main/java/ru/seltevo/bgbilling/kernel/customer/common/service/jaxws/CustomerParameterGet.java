/*
 * Maps customerParameterGet to an object with one integer contract identifier. JAXB binds it
 * through the field.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerParameterGet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerParameterGet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerParameterGet {
    /**
     * This is an unqualified child. If it is missing on input, contractId stays 0, which is
     * indistinguishable from a sent 0.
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
