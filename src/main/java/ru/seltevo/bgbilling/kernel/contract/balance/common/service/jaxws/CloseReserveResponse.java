/*
 * Maps the element closeReserveResponse, which has no children, so a reply only signals that the
 * close call returned. There is no result value to read, and any content inside the element is
 * ignored by this mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "closeReserveResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "closeReserveResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class CloseReserveResponse {


}
