/*
 * Reply to contractObjectList, carrying a list of ContractObject under the element name return.
 * The underscore avoids the Java keyword.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;

@XmlRootElement(name = "contractObjectListResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectListResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectListResponse {
    /**
     * Each entry marshals as its own repeated return element, with no wrapper element around them.
     * A null or empty list writes no return elements at all.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractObject> _return;

    /**
     * Hands back the stored list itself, so changes made through it alter this response.
     */
    public List<ContractObject> getReturn() {
        return this._return;
    }

    /**
     * @param _return the _return to set
     */
    public void setReturn(List<ContractObject> _return) {
        this._return = _return;
    }
}
