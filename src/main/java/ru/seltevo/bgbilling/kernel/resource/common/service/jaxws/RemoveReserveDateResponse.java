/*
 * Response wrapper for removeReserveDate, which returns void; it marshals to an empty
 * removeReserveDateResponse element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.resource.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "removeReserveDateResponse",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "removeReserveDateResponse",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
public class RemoveReserveDateResponse {

}
