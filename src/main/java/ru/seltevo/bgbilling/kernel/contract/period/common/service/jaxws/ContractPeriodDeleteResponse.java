/*
 * JAXB wrapper for the contractPeriodDelete reply, holding the boolean the operation returns.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPeriodDeleteResponse", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodDeleteResponse", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPeriodDeleteResponse {
    /**
     * The underscore keeps the Java keyword out of the field name while the XML element is still
     * named return; being primitive, a missing element reads as false.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    public boolean isReturn() {
        return this._return;
    }

    public void setReturn(boolean _return) {
        this._return = _return;
    }
}
