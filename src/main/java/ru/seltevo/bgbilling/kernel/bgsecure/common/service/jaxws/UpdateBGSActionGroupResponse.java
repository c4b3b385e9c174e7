package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Method UpdateBGSActionGroup
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "updateBGSActionGroupResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateBGSActionGroupResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UpdateBGSActionGroupResponse {

}
