/*
 * Maps to an empty syncLabelAndGroupDirectory element in the service namespace. With no fields,
 * the request carries no arguments, only its element name.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "syncLabelAndGroupDirectory", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "syncLabelAndGroupDirectory", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class SyncLabelAndGroupDirectory {

}
