/*
 * Response wrapper that holds a single int result in an unqualified return element and pairs with
 * the activate-with-sum request.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "contractTariffOptionActivateWhithSumResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionActivateWhithSumResponse",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffOptionActivateWhithSumResponse {
	/**
	 * A primitive int cannot be null, so the element is always written. A reply that lacks it
	 * unmarshals as 0, which cannot be told apart from a real zero.
	 */
	@XmlElement(
			name = "return",
			namespace = ""
	)
	private int _return;

	public int getReturn() {
		return this._return;
	}

	public void setReturn(int _return) {
		this._return = _return;
	}
}
