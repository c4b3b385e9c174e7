package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Method UpdateRequestLog
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "updateRequestLogResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateRequestLogResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UpdateRequestLogResponse {

}
