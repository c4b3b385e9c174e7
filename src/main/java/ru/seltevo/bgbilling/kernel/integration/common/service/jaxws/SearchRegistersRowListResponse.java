/*
 * JAXB wrapper for the searchRegistersRowListResponse element, carrying the SearchResult of the
 * registers found.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "searchRegistersRowListResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "searchRegistersRowListResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class SearchRegistersRowListResponse
{

    @XmlElement(name = "return", namespace = "")
	private SearchResult returnValue;

	public SearchResult getReturn() {
		return returnValue;
	}

	public void setReturn(SearchResult returnValue) {
		this.returnValue = returnValue;
	}

}
