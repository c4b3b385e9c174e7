/*
 * Request wrapper for contractParameterListItemUpdate, sending a parameter type id followed by the
 * ContractParameterListItem to store. Both travel as unqualified children of a root element in the
 * service namespace. ContractParameterListItemUpdateResponse returns an int result for this call.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;

/**
 * The propOrder sequence places parameterTypeId before item. Both names listed there must match
 * the field names exactly for JAXB to accept the class.
 */
@XmlRootElement(name = "contractParameterListItemUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterListItemUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "parameterTypeId",
    "item"
})
public class ContractParameterListItemUpdate {

    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;
    // This is left null when the item element is absent, whereas parameterTypeId falls back to 0.
    @XmlElement(name = "item", namespace = "")
    private ContractParameterListItem item;

    /**
     * 
     * @return
     *     returns int
     */
    public int getParameterTypeId() {
        return this.parameterTypeId;
    }

    /**
     * 
     * @param parameterTypeId
     *     the value for the parameterTypeId property
     */
    public void setParameterTypeId(int parameterTypeId) {
        this.parameterTypeId = parameterTypeId;
    }

    /**
     * 
     * @return
     *     returns ContractParameterListItem
     */
    public ContractParameterListItem getItem() {
        return this.item;
    }

    /**
     * 
     * @param item
     *     the value for the item property
     */
    public void setItem(ContractParameterListItem item) {
        this.item = item;
    }

}
