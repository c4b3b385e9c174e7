/*
 * Carries one object type id as the content of the getAvailableTypeForObjectType XML element, with
 * JAXB binding the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAvailableTypeForObjectType", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getAvailableTypeForObjectType", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class GetAvailableTypeForObjectType
{
    /**
     * The empty namespace leaves this child unqualified while the root element stays in the
     * service namespace; as an int, an absent element unmarshals to 0.
     */
    @XmlElement(name = "objectTypeId", namespace = "")
    private int objectTypeId;

    public int getObjectTypeId() {
        return objectTypeId;
    }

    public void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }
}
