/*
 * Response wrapper for currentLicenseList. It carries the list of LicenseItemData beans the
 * operation returns.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseItemData;

@XmlRootElement( name = "currentLicenseListResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "currentLicenseListResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class CurrentLicenseListResponse {

    /**
     * Each list entry is written as its own unqualified return element, and a null list writes
     * none of them.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<LicenseItemData> _return;

    public List<LicenseItemData> getReturn() {
        return this._return;
    }

    public void setReturn(List<LicenseItemData> _return) {
        this._return = _return;
    }

}
