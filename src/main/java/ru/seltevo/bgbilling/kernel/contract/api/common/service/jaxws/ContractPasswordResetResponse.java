/*
 * Maps the contractPasswordResetResponse element, which has no fields, so a password reset returns
 * an empty element with no data.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root name and namespace must match exactly for an incoming reply to unmarshal into this
 * class.
 */
@XmlRootElement(name = "contractPasswordResetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPasswordResetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPasswordResetResponse {


}
