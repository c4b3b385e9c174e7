/*
 * Request wrapper for createKeystore; the operation has no parameters, so the request body
 * consists of this empty createKeystore element alone.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "createKeystore", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createKeystore", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
public class CreateKeystore {
}
