/*
 * Empty XML response wrapper for searchModuleUpdate; a reply with no content means the save
 * completed without a fault.
 */
package ru.seltevo.bgbilling.kernel.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "searchModuleUpdateResponse", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchModuleUpdateResponse", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
public class SearchModuleUpdateResponse
{

}
