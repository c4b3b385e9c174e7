/*
 * Holds the JAXB wrapper for the getContractPatternList response; the list of id/title pairs is
 * marshalled inside a getContractPatternListResponse element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * wrapper bean of the web method
 */

@XmlRootElement(name="getContractPatternListResponse", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="getContractPatternListResponse", namespace="http://service.common.loader.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractPatternListResponse {

	/**
	 * Each IdTitle in the list becomes its own repeated unqualified return element, in list order;
	 * a null list and an empty list both produce no return elements.
	 */
	@XmlElement(name="return", namespace="")
	private List<IdTitle> _return;

	/**
	 * 
	 * @return
	 * 	returns List<IdTitle>
	 */
	public List<IdTitle> getReturn() {
	    return this._return;
	}

	/**
	 * 
	 * @param value
	 * 	the value for the _return property
	 */
	public void setReturn(List<IdTitle> value) {
	    this._return = value;
	}

}
