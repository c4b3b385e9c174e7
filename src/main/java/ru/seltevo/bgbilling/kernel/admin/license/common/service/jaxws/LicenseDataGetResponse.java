/*
 * Response wrapper for licenseDataGet. It carries one full LicenseData rather than the trimmed DTO
 * used by the list operation.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;

@XmlRootElement( name = "licenseDataGetResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "licenseDataGetResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class LicenseDataGetResponse {

    /**
     * The bean goes in an unqualified return element. Its inner layout follows LicenseData's own
     * mapping, not this class's field access.
     */
    @XmlElement( name = "return", namespace = "" )
    private LicenseData _return;

    public LicenseData getReturn() {
        return this._return;
    }

    public void setReturn(LicenseData _return) {
        this._return = _return;
    }

}
