/*
 * Maps to an empty syncLabelAndGroupDirectoryResponse element in the service namespace. The reply
 * to the directory sync therefore holds no data, only its element.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "syncLabelAndGroupDirectoryResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "syncLabelAndGroupDirectoryResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class SyncLabelAndGroupDirectoryResponse {

}
