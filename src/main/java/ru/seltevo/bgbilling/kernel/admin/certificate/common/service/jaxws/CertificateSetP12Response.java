/*
 * Empty response wrapper for certificateSetP12, which returns void; on success its
 * certificateSetP12Response root element is the whole reply body.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "certificateSetP12Response", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certificateSetP12Response", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
public class CertificateSetP12Response {
}
