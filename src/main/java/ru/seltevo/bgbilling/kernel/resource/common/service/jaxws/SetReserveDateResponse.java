/*
 * Response wrapper for setReserveDate, which returns void; it marshals to an empty
 * setReserveDateResponse element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.resource.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "setReserveDateResponse",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "setReserveDateResponse",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
public class SetReserveDateResponse {

}
