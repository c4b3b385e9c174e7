/*
 * Carries a contract id, an object id and a parameter id as the content of the
 * objectParameterAddressDelete XML element, with JAXB binding the three int fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder names the fields, so renaming or adding a field without updating that list makes JAXB
 * reject the class when the context is built; marshalled children follow this order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParameterAddressDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId",
    "parameterId"
})
@XmlRootElement(name = "objectParameterAddressDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParameterAddressDelete
{
    // All three children are unqualified, and any absent one unmarshals to 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objectId", namespace = "")
    private int objectId;
    @XmlElement(name = "parameterId", namespace = "")
    private int parameterId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }
}
