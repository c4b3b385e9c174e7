/*
 * Request wrapper for keyGet, carrying the alias whose key is requested as one unqualified alias
 * element under keyGet.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "keyGet", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "keyGet", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class KeyGet {

    /**
     * Bound directly as a field; a request without an alias element leaves it null, and this class
     * does not check for that.
     */
    @XmlElement( name = "alias", namespace = "" )
    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias( String newAlias ) {
        alias = newAlias;
    }

}
