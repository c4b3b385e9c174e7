/*
 * Empty response element for reloadCache that returns no value; its presence in the reply is the
 * only information it holds.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reloadCacheResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "reloadCacheResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class ReloadCacheResponse {


}
