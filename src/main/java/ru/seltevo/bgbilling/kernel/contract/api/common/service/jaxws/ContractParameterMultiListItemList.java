/*
 * Request wrapper that JAXB binds to contractParameterMultiListItemList, holding a single
 * parameterTypeId as an unqualified child element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListItemList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractParameterMultiListItemList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListItemList {

    /**
     * An int cannot be null, so a request without this element unmarshals with parameterTypeId 0
     * rather than failing.
     */
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;

    /**
     * Field access means JAXB does not call these accessors; they serve Java callers only.
     */
    public int getParameterTypeId() {
        return this.parameterTypeId;
    }

    public void setParameterTypeId(int parameterTypeId) {
        this.parameterTypeId = parameterTypeId;
    }

}
