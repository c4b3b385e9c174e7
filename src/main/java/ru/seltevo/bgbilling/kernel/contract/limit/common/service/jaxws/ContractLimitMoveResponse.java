/*
 * Empty reply for contractLimitMove. It has no fields, so it marshals to a bare
 * contractLimitMoveResponse element and the call returns no data.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The element name and namespace here must match the ones a client uses to unmarshal the reply.
 */
@XmlRootElement(name = "contractLimitMoveResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitMoveResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLimitMoveResponse {
}
