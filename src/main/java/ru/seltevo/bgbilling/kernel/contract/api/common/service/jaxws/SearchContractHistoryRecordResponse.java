/*
 * JAXB-bound response for searchContractHistoryRecord wrapping one SearchResult under an
 * unqualified return element. It is bound through field access, and SearchResult is marshalled by
 * its own mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchContractHistoryRecordResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractHistoryRecordResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractHistoryRecordResponse {

	/**
	 * Null until set, and JAXB omits the return element entirely when it is null.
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
