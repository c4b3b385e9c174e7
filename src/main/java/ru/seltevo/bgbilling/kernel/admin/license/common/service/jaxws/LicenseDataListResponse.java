/*
 * Response wrapper for licenseDataList. It holds the returned LicenseDataDTO list, whose entries
 * carry attributes only and no payload text.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseDataDTO;

@XmlRootElement( name = "licenseDataListResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "licenseDataListResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class LicenseDataListResponse {

    /**
     * Each DTO becomes its own unqualified return element, and a null list writes none of them.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<LicenseDataDTO> _return;

    public List<LicenseDataDTO> getReturn() {
        return this._return;
    }

    public void setReturn(List<LicenseDataDTO> _return) {
        this._return = _return;
    }

}
