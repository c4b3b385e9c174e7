/*
 * Declares the updateSearchResponse element of the contract search service namespace as a JAXB
 * root type; it has no fields, so the response returns no data to the caller.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateSearchResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateSearchResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateSearchResponse {
}
