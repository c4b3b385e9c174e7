/*
 * Request wrapper that JAXB binds to contractPasswordOnceCheck, holding one passwordOnce string as
 * an unqualified child element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPasswordOnceCheck", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractPasswordOnceCheck", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPasswordOnceCheck {

    /**
     * A null string omits the element on marshal, and a missing element leaves the field null on
     * unmarshal.
     */
    @XmlElement(name = "passwordOnce", namespace = "")
    private String passwordOnce;

    /**
     * Under field access, JAXB does not use this accessor.
     */
    public String getPasswordOnce() {
        return this.passwordOnce;
    }

    public void setPasswordOnce(String passwordOnce) {
        this.passwordOnce = passwordOnce;
    }

}
