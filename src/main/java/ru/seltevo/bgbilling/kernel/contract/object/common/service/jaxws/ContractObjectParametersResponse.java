/*
 * Reply to contractObjectParameters, holding ContractObjectParameterDTO entries under the element
 * name return. The field carries an underscore because return is a Java keyword.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;

@XmlRootElement(name = "contractObjectParametersResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectParametersResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectParametersResponse {
    /**
     * Marshals as repeated return elements, one per entry, with no enclosing list element. A null
     * or empty list produces no elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractObjectParameterDTO> _return;

    /**
     * Returns the stored list reference, not a copy, so edits through it change this response.
     */
    public List<ContractObjectParameterDTO> getReturn() {
        return this._return;
    }

    /**
     * @param _return the _return to set
     */
    public void setReturn(List<ContractObjectParameterDTO> _return) {
        this._return = _return;
    }
}
