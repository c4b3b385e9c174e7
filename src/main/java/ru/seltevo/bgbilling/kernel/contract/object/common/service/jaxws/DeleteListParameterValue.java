/*
 * Holds the XML body of a deleteListParameterValue call, which identifies its target by a single
 * valueId. With one field, no propOrder is needed. The matching response carries no data.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteListParameterValue", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteListParameterValue", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class DeleteListParameterValue {
    /**
     * Unqualified child element. A missing valueId unmarshals as 0.
     */
    @XmlElement(name = "valueId", namespace = "")
    private int valueId;

    public int getValueId() {
        return this.valueId;
    }

    /**
     * @param valueId the valueId to set
     */
    public void setValueId(int valueId) {
        this.valueId = valueId;
    }
}
