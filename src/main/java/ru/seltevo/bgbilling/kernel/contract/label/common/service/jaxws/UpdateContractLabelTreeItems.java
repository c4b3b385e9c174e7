/*
 * Wraps a list of ContractLabelItem objects under the updateContractLabelTreeItems root element.
 * With field access, JAXB writes each list entry as its own unqualified arg0 element and reads
 * repeated arg0 elements back into the list. A null list produces no arg0 elements at all.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

/**
 * Параметры запроса updateContractLabelTreeItems.<br>
 */

@XmlRootElement( name = "updateContractLabelTreeItems", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLabelTreeItems", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLabelTreeItems {

	@XmlElement(name = "arg0", namespace = "")
	// DTO узла дерева ярлыков.
	private List<ContractLabelItem> arg0;

	public List<ContractLabelItem> getArg0() {
		return arg0;
	}

	public void setArg0(List<ContractLabelItem> arg0) {
		this.arg0 = arg0;
	}

}
