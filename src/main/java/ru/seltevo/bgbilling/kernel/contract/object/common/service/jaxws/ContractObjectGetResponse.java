/*
 * Reply to contractObjectGet. It wraps a single ContractObject under an element named return; the
 * Java field carries an underscore because return is a keyword.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;

@XmlRootElement(name = "contractObjectGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectGetResponse {
    /**
     * When the field is null, the element is left out on marshalling, because the annotation does
     * not set nillable. A reply without the element unmarshals to null.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractObject _return;

    /**
     * Returns the held reference as is, not a copy.
     */
    public ContractObject getReturn() {
        return this._return;
    }

    /**
     * @param _return the _return to set
     */
    public void setReturn(ContractObject _return) {
        this._return = _return;
    }
}
