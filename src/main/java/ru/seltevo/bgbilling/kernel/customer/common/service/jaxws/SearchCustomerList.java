/*
 * JAXB request wrapper for a paged customer list search: it carries a customer type, key-value
 * filters, a page descriptor and sort strings, each an unqualified child element, written in the
 * order propOrder gives.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchCustomerList", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchCustomerList", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerType",
    "filters",
    "page",
    "sort"
})
public class SearchCustomerList {
	@XmlElement(name = "customerType", namespace = "")
	private Customer.CustomerType customerType;

	// Each KeyValue becomes a separate filters element; a null or empty list writes no filters
	// element at all.
	@XmlElement(name = "filters", namespace = "")
	private List<KeyValue> filters;

	@XmlElement(name = "page", namespace = "")
	private Page page;

	// Each array entry becomes its own sort element; unlike the other fields, this element is
	// declared nillable.
	@XmlElement(name = "sort", namespace = "", nillable = true)
	private String[] sort;

	public Customer.CustomerType getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Customer.CustomerType customerType) {
		this.customerType = customerType;
	}

	public List<KeyValue> getFilters() {
		return filters;
	}

	public void setFilters(List<KeyValue> filters) {
		this.filters = filters;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	// Returns the array itself rather than a copy, so a caller that changes its entries changes
	// this request too.
	public String[] getSort() {
		return sort;
	}

	public void setSort(String[] sort) {
		this.sort = sort;
	}

}
