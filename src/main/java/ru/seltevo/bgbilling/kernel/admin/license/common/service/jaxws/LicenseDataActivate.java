/*
 * Request wrapper for licenseDataActivate. It carries the single licenseId parameter, bound by
 * field access.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "licenseDataActivate", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "licenseDataActivate", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class LicenseDataActivate {

    @XmlElement( name = "licenseId", namespace = "" )
    private int licenseId;

    public int getLicenseId() {
        return this.licenseId;
    }

    public void setLicenseId(int licenseId) {
        this.licenseId = licenseId;
    }

}
