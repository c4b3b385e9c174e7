/*
 * Request wrapper that JAXB binds to contractParameterMultiListItemDelete, carrying two int values
 * as unqualified child elements, parameterTypeId then id, in the order propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListItemDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "parameterTypeId",
    "id"
})
@XmlRootElement(name = "contractParameterMultiListItemDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListItemDelete {

    // A missing element leaves this at the Java default of 0, since JAXB only sets fields for
    // elements it finds.
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;
    // The same default of 0 applies when the id element is absent.
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getParameterTypeId() {
        return this.parameterTypeId;
    }

    public void setParameterTypeId(int parameterTypeId) {
        this.parameterTypeId = parameterTypeId;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
