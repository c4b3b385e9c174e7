/*
 * Request wrapper for contractParameters, carrying one parameter type id as an unqualified child
 * element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameters", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractParameters", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ContractParameters {
    /**
     * As a primitive int, the element is always written when marshalling, and a missing
     * parameterTypeId element unmarshals to 0, the field default.
     */
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;

    public int getParameterTypeId() {
        return parameterTypeId;
    }

    public void setParameterTypeId(int parameterTypeId) {
        this.parameterTypeId = parameterTypeId;
    }
}
