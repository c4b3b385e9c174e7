/*
 * JAXB-bound response wrapper for getStatusList that carries a list of Status beans. Each bean is
 * written as a repeated unqualified return element, and JAXB binds the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;

@XmlRootElement(name = "getStatusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class GetStatusListResponse {

	/**
	 * The leading underscore avoids the Java keyword return, and the XML name is set explicitly.
	 */
	@XmlElement(name = "return", namespace = "")
	private java.util.List<Status> _return;

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this response.
	 */
	public java.util.List<Status> getReturn() {
		return this._return;
	}

	public void setReturn(java.util.List<Status> _return) {
		this._return = _return;
	}
}
