/*
 * Maps to an empty updateContractLabelTreeItemsResponse element in the service namespace. Unlike
 * the single-item response, it has no return element, so the batch update reports nothing back.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "updateContractLabelTreeItemsResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLabelTreeItemsResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLabelTreeItemsResponse {
}
