/*
 * Empty XML request wrapper for tableComponentList; that operation takes no arguments, so the
 * element has no fields.
 */
package ru.seltevo.bgbilling.kernel.table.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tableComponentList", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableComponentList", namespace = "http://service.common.table.kernel.bgbilling.seltevo.ru/")
public class TableComponentList
{
}
