/*
 * Binds the three parameters of a tariff plan listing request. JAXB reads and writes the fields
 * directly, and the propOrder fixes their XML order as contractLabelIds, then personType, then
 * title, whatever the field order in the class.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractLabelIds",
    "personType",
    "title"
})
@XmlRootElement(name = "tariffPlanList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanList {

    // Each Integer in the list is written as its own repeated contractLabelIds element; the list
    // is never initialized here, so it may be null.
    @XmlElement(name="contractLabelIds", namespace="")
    private List<java.lang.Integer> contractLabelIds;
    // Boxed rather than int, so it can be null: when null the element is left out of the
    // marshalled XML, and an incoming message without it leaves the field null instead of 0.
    @XmlElement(name="personType", namespace="")
    private java.lang.Integer personType;
    // Null is allowed as for personType; a null title is omitted from the written XML.
    @XmlElement(name="title", namespace="")
    private java.lang.String title;

	public List<java.lang.Integer> getContractLabelIds() {
        return this.contractLabelIds;
    }
    
	public void setContractLabelIds(List<java.lang.Integer> contractLabelIds) {
        this.contractLabelIds = contractLabelIds;
    }

	public java.lang.Integer getPersonType() {
        return this.personType;
    }
    
	public void setPersonType(java.lang.Integer personType) {
        this.personType = personType;
    }

	public java.lang.String getTitle() {
        return this.title;
    }
    
	public void setTitle(java.lang.String title) {
        this.title = title;
    }

}
