/*
 * Binds the reserveSum element to a bean carrying a single contract id, written as an unqualified
 * contractId child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

//Элемент reserveSum
@XmlRootElement(name = "reserveSum", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveSum", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveSum {

    /**
     * Primitive int, so a message without this element unmarshals to 0, which cannot be told apart
     * from an explicit 0.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

}
