/*
 * Response wrapper for licenseDataActivate. It is empty because the method returns void and its
 * reply holds no data.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "licenseDataActivateResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "licenseDataActivateResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class LicenseDataActivateResponse {



}
