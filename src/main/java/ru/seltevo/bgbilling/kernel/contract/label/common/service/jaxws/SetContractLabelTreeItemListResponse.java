/*
 * Empty reply wrapper for setContractLabelTreeItemList: the operation returns void, so only the
 * namespaced root element comes back.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setContractLabelTreeItemListResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setContractLabelTreeItemListResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class SetContractLabelTreeItemListResponse {


}
