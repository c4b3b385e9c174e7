/*
 * JAXB request wrapper for the named-number update operation. It carries one
 * ContractPatternNamedNumber, and field access means the private field itself is bound to XML
 * rather than the getter and setter pair.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;

@XmlRootElement(name = "updateNamedNumber", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateNamedNumber", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateNamedNumber {
	/**
	 * The empty namespace leaves the child element unqualified, while the root element above sits
	 * in the service namespace.
	 */
	@XmlElement(name = "namedNumber", namespace = "")
	private ContractPatternNamedNumber namedNumber;

	public ContractPatternNamedNumber getNamedNumber() {
		return namedNumber;
	}

	public void setNamedNumber(ContractPatternNamedNumber namedNumber) {
		this.namedNumber = namedNumber;
	}

}
