/*
 * Empty request element for reloadCache; no arguments travel with it, so the class has no fields
 * and marshals to an empty reloadCache element.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reloadCache", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "reloadCache", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class ReloadCache {


}
