/*
 * Request wrapper for a delete that identifies its target by contract id and record id and adds a
 * boolean customer flag. The propOrder setting writes the three elements in the order contractId,
 * id, customer.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "contractTariffOptionDelete",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "contractTariffOptionDelete",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
		propOrder = {
				"contractId",
				"id",
				"customer"
		}
)
public class ContractTariffOptionDelete {

	// Primitive int, so a missing element yields 0 rather than null.
	@XmlElement(
			name = "contractId",
			namespace = ""
	)
	private int contractId;

	@XmlElement(
			name = "id",
			namespace = ""
	)
	private int id;

	// A primitive boolean defaults to false when the element is absent, so leaving out customer
	// has the same effect as sending false.
	@XmlElement(
			name = "customer",
			namespace = ""
	)
	private boolean customer;

	public int getContractId() {
		return this.contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isCustomer() {
		return this.customer;
	}

	public void setCustomer(boolean customer) {
		this.customer = customer;
	}
}
