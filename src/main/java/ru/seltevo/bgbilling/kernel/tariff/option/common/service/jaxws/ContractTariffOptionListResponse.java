/*
 * Response wrapper for the list call. It carries ContractTariffOption beans as repeated return
 * elements in the service's reply namespace layout.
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
		name = "contractTariffOptionListResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionListResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffOptionListResponse {
	/**
	 * Every item is marshalled as a separate unqualified return element, with no enclosing
	 * wrapper. A null list produces no elements, and the accessors share this one list reference.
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
