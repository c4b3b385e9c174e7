/*
 * Carries the reply of getContractCountByLabel, putting the operation's int result into one child
 * element named return inside the namespaced wrapper.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getContractCountByLabelResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractCountByLabelResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractCountByLabelResponse {

    /**
     * The underscore is needed because return is a Java keyword, while the XML name stays return;
     * a primitive int, it is written as 0 if never set.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    /**
     * 
     * @return
     *     returns int
     */
    public int getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(int _return) {
        this._return = _return;
    }

}
