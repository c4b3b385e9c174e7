/*
 * Request wrapper for contractParameterListItemList, sending one parameter type id as an
 * unqualified child of a root element in the service namespace. The items come back in
 * ContractParameterListItemListResponse.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractParameterListItemList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterListItemList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterListItemList {

    /**
     * As a primitive int, this reads as 0 when the element is absent, so the field alone cannot
     * tell a missing element from an explicit 0.
     */
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;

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

}
