/*
 * Request wrapper for getContractLabelTree, which takes no arguments, so only the empty namespaced
 * root element is sent.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getContractLabelTree", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelTree", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractLabelTree {


}
