/*
 * Request wrapper carrying one ObjectType bean for an update call. The bean goes into the
 * unqualified element objectType under the root objectTypeUpdate in the service namespace.
 * Field-level access binds the private field itself, so renaming the Java field leaves the wire
 * format unchanged, but changing the annotation name does not.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;

@XmlRootElement(name = "objectTypeUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectTypeUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectTypeUpdate {

    @XmlElement(name = "objectType", namespace = "")
    private ObjectType objectType;

    public ObjectType getObjectType() {
        return this.objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

}
