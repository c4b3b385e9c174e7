/*
 * JAXB request wrapper for the contractCardExport operation, pairing a numeric contract id with a
 * string card id; the response wrapper returns a FileDto.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder lists Java field names, not element names, and fixes contractId before contractCardId
 * in the XML sequence.
 */
@XmlRootElement(name = "contractCardExport", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCardExport", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "contractCardId"
})
public class ContractCardExport {

    // As a primitive int this field cannot be null, so a request with no contractId element leaves
    // it at 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Unlike the contract id, the card id is a String and stays null when its element is absent.
    @XmlElement(name = "contractCardId", namespace = "")
    private java.lang.String contractCardId;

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
     *     returns java.lang.String
     */
    public java.lang.String getContractCardId() {
        return this.contractCardId;
    }

    /**
     * 
     * @param contractCardId
     *     the value for the contractCardId property
     */
    public void setContractCardId(java.lang.String contractCardId) {
        this.contractCardId = contractCardId;
    }

}
