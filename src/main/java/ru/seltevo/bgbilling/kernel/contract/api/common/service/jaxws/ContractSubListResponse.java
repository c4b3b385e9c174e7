/*
 * Returns the contracts produced for a ContractSubList request as a list of Contract beans inside
 * the XML reply element. The list is bound through the private field, with no wrapper element
 * around the entries.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

@XmlRootElement(
    name = "contractSubListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractSubListResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractSubListResponse {

    /**
     * Each list entry becomes its own unqualified return element, in list order. A null or empty
     * list writes none.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private List<Contract> _return;

    /**
     * 
     * @return
     *     returns java.util.List<ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract>
     */
    public List<Contract> getReturn() {
        // Hands back the held list itself, not a copy.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<Contract> _return) {
        this._return = _return;
    }

}
