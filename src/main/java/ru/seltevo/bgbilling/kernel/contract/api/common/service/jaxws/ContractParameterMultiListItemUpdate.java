/*
 * Request wrapper that JAXB binds to contractParameterMultiListItemUpdate, pairing a
 * parameterTypeId with one ContractParameterMultiListItem. propOrder makes parameterTypeId precede
 * item in the XML, and both are unqualified children.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListItemUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "parameterTypeId",
    "item"
})
@XmlRootElement(name = "contractParameterMultiListItemUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListItemUpdate {

    // Defaults to 0 when the element is absent.
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;
    // A null item is left out of the marshalled XML, since the element is not nillable. On the
    // receiving side, an absent item element leaves this field null.
    @XmlElement(name = "item", namespace = "")
    private ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem item;

    public int getParameterTypeId() {
        return this.parameterTypeId;
    }

    public void setParameterTypeId(int parameterTypeId) {
        this.parameterTypeId = parameterTypeId;
    }

    public ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem getItem() {
        return this.item;
    }

    public void setItem(ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem item) {
        this.item = item;
    }

}
