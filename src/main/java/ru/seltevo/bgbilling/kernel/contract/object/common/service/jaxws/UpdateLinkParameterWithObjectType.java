/*
 * Request wrapper for changing the link between a parameter and an object type, identified by
 * objectTypeId and parameterId, with the boolean add. propOrder fixes the element order as
 * objectTypeId, parameterId, add. Each name listed there must match a field, or JAXB fails when
 * building the context. Missing elements unmarshal as the primitive defaults 0 and false.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateLinkParameterWithObjectType", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateLinkParameterWithObjectType", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"objectTypeId",
    "parameterId", "add"})
public class UpdateLinkParameterWithObjectType {

    @XmlElement(name = "objectTypeId", namespace = "")
    private int objectTypeId;
    @XmlElement(name = "parameterId", namespace = "")
    private int parameterId;
    // A missing add element reads as false, which is indistinguishable from an explicit false on
    // the receiving side.
    @XmlElement(name = "add", namespace = "")
    private boolean add;

    public int getObjectTypeId() {
        return this.objectTypeId;
    }

    public void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public int getParameterId() {
        return this.parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public boolean isAdd() {
        return this.add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

}
