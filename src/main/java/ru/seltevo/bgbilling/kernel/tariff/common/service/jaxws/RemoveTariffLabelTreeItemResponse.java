/*
 * Response wrapper for removeTariffLabelTreeItem. It has no fields because the operation returns
 * void, so the reply is an empty element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "removeTariffLabelTreeItemResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeTariffLabelTreeItemResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class RemoveTariffLabelTreeItemResponse {

}
