/*
 * JAXB response wrapper for sendEmail, holding the single string result returned inside a
 * sendEmailResponse root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "sendEmailResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendEmailResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class SendEmailResponse {

    /**
     * The Java field takes a leading underscore because return is a reserved word, while the
     * unqualified XML element is still named return.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }
}
