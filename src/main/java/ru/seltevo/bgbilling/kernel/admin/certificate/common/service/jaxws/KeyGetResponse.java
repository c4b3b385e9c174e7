/*
 * Carries the String that keyGet returns as the return element of a keyGetResponse element.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "keyGetResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "keyGetResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class KeyGetResponse {

    /**
     * The key travels as element text in whatever form the service produced it; a null value
     * leaves the element out, so the reader gets null back.
     */
    @XmlElement( name = "return", namespace = "" )
    private String _return;

    public String getReturn() {
        return _return;
    }

    public void setReturn( String newReturn ) {
        _return = newReturn;
    }

}
