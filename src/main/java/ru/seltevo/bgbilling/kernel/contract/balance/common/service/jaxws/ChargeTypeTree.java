/*
 * Binds the chargeTypeTree element, whose children are ordered editable, isPayback, showEmptyRoot.
 * All three are primitives, unlike the wrapper types in chargeTypeList, so none of them can be
 * null. Absent elements simply take the defaults 0 and false. JAXB accesses the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeTypeTree", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeTree", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "editable",
    "isPayback",
    "showEmptyRoot"
})
public class ChargeTypeTree {

    // Because this is an int rather than an Integer, a missing editable element reads as 0 and is
    // always written on marshal.
    @XmlElement(name = "editable", namespace = "")
    private int editable;
    // An absent isPayback element unmarshals as false, which cannot be told apart from an explicit
    // false.
    @XmlElement(name = "isPayback", namespace = "")
    private boolean isPayback;
    // This flag also defaults to false when its element is missing.
    @XmlElement(name = "showEmptyRoot", namespace = "")
    private boolean showEmptyRoot;

    /**
     * 
     * @return
     *     returns int
     */
    public int getEditable() {
        return this.editable;
    }

    /**
     * 
     * @param editable
     *     the value for the editable property
     */
    public void setEditable(int editable) {
        this.editable = editable;
    }

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isIsPayback() {
        // The getter name isIsPayback follows the bean rule for a primitive boolean named
        // isPayback. Renaming it would change the Java API but not the XML, which is bound by
        // field.
        return this.isPayback;
    }

    /**
     * 
     * @param isPayback
     *     the value for the isPayback property
     */
    public void setIsPayback(boolean isPayback) {
        this.isPayback = isPayback;
    }

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isShowEmptyRoot() {
        return this.showEmptyRoot;
    }

    /**
     * 
     * @param showEmptyRoot
     *     the value for the showEmptyRoot property
     */
    public void setShowEmptyRoot(boolean showEmptyRoot) {
        this.showEmptyRoot = showEmptyRoot;
    }

}
