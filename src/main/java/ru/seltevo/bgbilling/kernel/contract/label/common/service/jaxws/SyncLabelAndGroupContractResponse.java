/*
 * Maps to an empty syncLabelAndGroupContractResponse element in the service namespace. It has no
 * fields, so the reply carries nothing beyond the element itself.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "syncLabelAndGroupContractResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "syncLabelAndGroupContractResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class SyncLabelAndGroupContractResponse {

}
