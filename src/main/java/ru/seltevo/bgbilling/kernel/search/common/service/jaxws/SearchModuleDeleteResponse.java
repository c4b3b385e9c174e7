/*
 * Empty XML response wrapper for searchModuleDelete; its presence alone signals that the call
 * returned without a fault.
 */
package ru.seltevo.bgbilling.kernel.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "searchModuleDeleteResponse", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchModuleDeleteResponse", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
public class SearchModuleDeleteResponse
{

}
