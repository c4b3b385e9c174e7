/*
 * Request wrapper for installedPluginList; with no fields and no declared constructor, JAXB relies
 * on the implicit public no-argument constructor to create the empty request.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "installedPluginList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "installedPluginList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class InstalledPluginList {

}
