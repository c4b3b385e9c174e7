/*
 * JAXB wrapper for the paged customer list reply, which hands back a single SearchResult under an
 * unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchCustomerListResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchCustomerListResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class SearchCustomerListResponse {
	/**
	 * SearchResult has to be bindable by JAXB itself, because its content is marshalled nested
	 * inside this return element.
	 */
	@XmlElement(name = "return", namespace = "")
	private SearchResult _return;

	public SearchResult getReturn() {
		return this._return;
	}

	public void setReturn(SearchResult _return) {
		this._return = _return;
	}
}
