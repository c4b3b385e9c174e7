/*
 * Maps the getModulePluginList request element. It is empty because the operation takes no
 * parameters, so only the root element name and namespace identify the call.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getModulePluginList",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getModulePluginList",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class GetModulePluginList
 {

}
