/*
 * Binds the chargeDelete element, which carries two int children in the fixed order contractId
 * then chargeId. JAXB reads and writes the fields directly, and the accessors only copy values in
 * and out.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "chargeId"
})
public class ChargeDelete {

    // The children are unqualified because of the empty namespace. As primitives, both fields hold
    // 0 when their element is absent, so a missing id and an id of 0 look the same to the reader.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "chargeId", namespace = "")
    private int chargeId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getChargeId() {
        return this.chargeId;
    }

    /**
     * 
     * @param chargeId
     *     the value for the chargeId property
     */
    public void setChargeId(int chargeId) {
        this.chargeId = chargeId;
    }

}
