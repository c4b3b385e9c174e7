/*
 * Response wrapper for deleteBGSActionGroup with no fields, so the reply is an empty element that
 * carries no data back.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBGSActionGroupResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteBGSActionGroupResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeleteBGSActionGroupResponse {
}
