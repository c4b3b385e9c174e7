/*
 * Reply wrapper for contractObjectStatusChangeParametersGet that holds a single
 * ContractStatusChangeParameters value under the element name return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatusChangeParameters;

@XmlRootElement(name = "contractObjectStatusChangeParametersGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusChangeParametersGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectStatusChangeParametersGetResponse {

    /**
     * The field is named _return because return is a Java keyword, while the XML element keeps the
     * plain name. With only one field, no propOrder is needed. A null value is left out of the
     * output entirely.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractStatusChangeParameters _return;

    public ContractStatusChangeParameters getReturn() {
        return _return;
    }

    public void setReturn(ContractStatusChangeParameters _return) {
        this._return = _return;
    }
}
