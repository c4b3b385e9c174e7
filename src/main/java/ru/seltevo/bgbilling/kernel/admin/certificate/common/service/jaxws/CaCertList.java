/*
 * Request wrapper for caCertList; the operation takes no arguments, so this class binds only the
 * empty caCertList root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "caCertList", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "caCertList", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class CaCertList {
}
