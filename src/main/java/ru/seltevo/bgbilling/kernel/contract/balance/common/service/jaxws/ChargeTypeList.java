/*
 * Binds the chargeTypeList element, whose three optional children are ordered editable, type,
 * isPayback. All three use wrapper types, so each one can be left out entirely. JAXB reads and
 * writes the fields directly, and the accessors only pass the values through.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeTypeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "editable",
    "type",
    "isPayback"
})
public class ChargeTypeList {

    // Because editable is an Integer rather than an int, an absent element leaves it null. A null
    // value is also left out on marshal, so "not given" stays distinct from 0.
    @XmlElement(name = "editable", namespace = "")
    private Integer editable;
    // Like editable, type is nullable, so callers can tell a missing type from a type of 0.
    @XmlElement(name = "type", namespace = "")
    private Integer type;
    // Because this is a Boolean, it has three states: null when the element is absent, true, or
    // false.
    @XmlElement(name = "isPayback", namespace = "")
    private Boolean isPayback;

    /**
     * 
     * @return
     *     returns Integer
     */
    public Integer getEditable() {
        return this.editable;
    }

    /**
     * 
     * @param editable
     *     the value for the editable property
     */
    public void setEditable(Integer editable) {
        this.editable = editable;
    }

    /**
     * 
     * @return
     *     returns Integer
     */
    public Integer getType() {
        return this.type;
    }

    /**
     * 
     * @param type
     *     the value for the type property
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 
     * @return
     *     returns Boolean
     */
    public Boolean getIsPayback() {
        // The getter uses the get prefix because the type is the Boolean wrapper, and it can
        // return null.
        return this.isPayback;
    }

    /**
     * 
     * @param isPayback
     *     the value for the isPayback property
     */
    public void setIsPayback(Boolean isPayback) {
        this.isPayback = isPayback;
    }

}
