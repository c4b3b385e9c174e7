/*
 * Request wrapper for contractParameterListItemDelete, which sends a parameter type id and an item
 * id. They are written in that order as unqualified children of a root element in the service
 * namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterListItemDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterListItemDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "parameterTypeId",
    "id"
})
public class ContractParameterListItemDelete {

    // Both values are primitives, so a request missing either element arrives with 0 in its place
    // rather than failing to unmarshal.
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;
    // The element name is plain id with no namespace. The annotation sets this name, so renaming
    // the field alone would not change the wire name.
    @XmlElement(name = "id", namespace = "")
    private int id;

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
     *     returns int
     */
    public int getId() {
        return this.id;
    }

    /**
     * 
     * @param id
     *     the value for the id property
     */
    public void setId(int id) {
        this.id = id;
    }

}
