/*
 * Wraps one ContractLabelItem as the unqualified child element arg0 of an
 * updateContractLabelTreeItem root in the service namespace. Field access makes JAXB read and
 * write the private field directly, so the getter and setter are not what the XML binding goes
 * through.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

@XmlRootElement( name = "updateContractLabelTreeItem", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLabelTreeItem", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLabelTreeItem {
	@XmlElement(name = "arg0", namespace = "")
	private ContractLabelItem arg0;
	
	public ContractLabelItem getArg0() {
		return arg0;
	}
	
	public void setArg0(ContractLabelItem arg0) {
		this.arg0 = arg0;
	}
}
