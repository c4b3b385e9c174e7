/*
 * Carries a contract id and an EntityAttrAddress as the content of the
 * objectParameterAddressUpdate XML element, with JAXB binding both fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;

/**
 * propOrder lists the field names, so contractId is written before entityAttrAddress, and renaming
 * either field without editing this list makes JAXB reject the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParameterAddressUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "entityAttrAddress"
})
@XmlRootElement(name = "objectParameterAddressUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParameterAddressUpdate
{
    // Both children are unqualified; a missing contractId unmarshals to 0 and a missing
    // entityAttrAddress to null.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "entityAttrAddress", namespace = "")
    private EntityAttrAddress entityAttrAddress;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public EntityAttrAddress getEntityAttrAddress() {
        return entityAttrAddress;
    }

    public void setEntityAttrAddress(EntityAttrAddress entityAttrAddress) {
        this.entityAttrAddress = entityAttrAddress;
    }
}
