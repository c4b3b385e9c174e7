package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Wrapper bean mapped to the web method operation getCurrentUserEmail
 *
 */
@XmlRootElement(name = "getCurrentUserEmailResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCurrentUserEmailResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetCurrentUserEmailResponse {

    /**
     * The element is named "return", a reserved word in Java, hence the underscore in the field
     * name. It stays null when the element is absent from the message.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    /**
     *
     * @return returns String
     */
    public String getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(String _return) {
        this._return = _return;
    }

}
