/*
 * Request wrapper for moving a parameter: two integer ids plus a direction flag. propOrder fixes
 * the order of the child elements as objectTypeParameterId, parameterId, moveToUp. A field renamed
 * without updating propOrder makes JAXB reject the class when the context is built. All fields are
 * primitives, so elements missing from incoming XML leave 0 or false.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "parameterMoving", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameterMoving", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"objectTypeParameterId",
    "parameterId", "moveToUp"})
public class ParameterMoving {

    @XmlElement(name = "objectTypeParameterId", namespace = "")
    private int objectTypeParameterId;
    @XmlElement(name = "parameterId", namespace = "")
    private int parameterId;
    // Because this is a primitive boolean, a message that omits the element reads as false. A
    // receiver cannot tell an omitted flag from an explicit false.
    @XmlElement(name = "moveToUp", namespace = "")
    private boolean moveToUp;

    public int getObjectTypeParameterId() {
        return this.objectTypeParameterId;
    }

    public void setObjectTypeParameterId(int objectTypeParameterId) {
        this.objectTypeParameterId = objectTypeParameterId;
    }

    public int getParameterId() {
        return this.parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public boolean isMoveToUp() {
        return this.moveToUp;
    }

    public void setMoveToUp(boolean moveToUp) {
        this.moveToUp = moveToUp;
    }

}
