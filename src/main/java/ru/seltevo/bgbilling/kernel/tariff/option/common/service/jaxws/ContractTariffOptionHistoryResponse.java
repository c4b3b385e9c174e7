/*
 * Response wrapper for the history call. It returns zero or more ContractTariffOption beans as
 * repeated, unqualified return elements.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;

@XmlRootElement(
		name = "contractTariffOptionHistoryResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionHistoryResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffOptionHistoryResponse {
	/**
	 * Each list item becomes its own return element, with no wrapper element around them, and a
	 * null list writes none. The getter hands back this same list rather than a copy.
	 */
	@XmlElement(
			name = "return",
			namespace = ""
	)
	private List<ContractTariffOption> _return;

	public List<ContractTariffOption> getReturn() {
		return this._return;
	}

	public void setReturn(List<ContractTariffOption> _return) {
		this._return = _return;
	}
}
