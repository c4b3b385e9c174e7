package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Wrapper bean mapped to the web method operation getCurrentUserEmail
 *
 */
@XmlRootElement(name = "getCurrentUserEmail", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCurrentUserEmail", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetCurrentUserEmail {
}
