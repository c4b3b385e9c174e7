/*
 * Request wrapper for currentLicenseList. It has no fields because the operation takes no
 * parameters, so the request is just the named element.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "currentLicenseList", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "currentLicenseList", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class CurrentLicenseList {



}
