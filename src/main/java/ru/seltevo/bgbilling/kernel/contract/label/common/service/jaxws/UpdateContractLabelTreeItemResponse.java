/*
 * Carries a single int result as the unqualified child element named return, under an
 * updateContractLabelTreeItemResponse root. The field cannot be called return because that is a
 * Java keyword. JAXB binds it by field access, and an unset value marshals as 0.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "updateContractLabelTreeItemResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLabelTreeItemResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLabelTreeItemResponse {

	@XmlElement(name = "return", namespace = "")
	private int _return;

	public int getReturn() {
		return _return;
	}

	public void setReturn(int _return) {
		this._return = _return;
	}
}
