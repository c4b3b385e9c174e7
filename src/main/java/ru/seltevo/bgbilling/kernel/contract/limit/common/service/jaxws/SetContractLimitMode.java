/*
 * Carries the two int arguments of a setContractLimitMode call for JAXB. JAXB reads the fields
 * directly and writes contractId before mode, as propOrder requires.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setContractLimitMode", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setContractLimitMode", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "mode"
})
public class SetContractLimitMode {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Both fields are primitive ints, so an element missing from an incoming request cannot be
    // told apart from one sent as 0. Both child elements are unqualified because their namespace
    // is empty.
    @XmlElement(name = "mode", namespace = "")
    private int mode;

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
    public int getMode() {
        return this.mode;
    }

    /**
     * 
     * @param mode
     *     the value for the mode property
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
