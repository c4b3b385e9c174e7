/*
 * Request wrapper for checkKeystore, which takes no arguments; the empty checkKeystore root
 * element alone names the operation in the request body.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "checkKeystore", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkKeystore", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
public class CheckKeystore {
}
