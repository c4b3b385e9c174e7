/*
 * Request wrapper for aliasEntryDelete in CertificateService: it binds the single alias argument
 * to an aliasEntryDelete element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "aliasEntryDelete", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "aliasEntryDelete", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class AliasEntryDelete {

    /**
     * Unqualified child element that JAXB binds straight from the field; a request without an
     * alias element leaves it null.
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
