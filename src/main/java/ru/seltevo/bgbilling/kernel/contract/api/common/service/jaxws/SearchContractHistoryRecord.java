/*
 * JAXB-bound request wrapper for searchContractHistoryRecord carrying one Page object as an
 * unqualified child element, bound by field access. The Page is marshalled by its own JAXB
 * mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchContractHistoryRecord", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractHistoryRecord", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractHistoryRecord {

	/**
	 * Null until set. A null page produces no page element on output.
	 */
	@XmlElement(name = "page", namespace = "")
	private Page page;

	public Page getPage() {
		return this.page;
	}

	public void setPage(Page page) {
		this.page = page;
	}
}
