/*
 * Carries the reply to a variable item listing as a list of IdTitle objects from the common model
 * package, each written as an unqualified return element under tariffVarListItemsResponse.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarListItemsResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffVarListItemsResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarListItemsResponse {

    /**
     * Not initialized here, so it may be null; the getter returns the stored list itself.
     */
    @XmlElement(name="return", namespace="")
    private List<ru.seltevo.common.model.IdTitle> _return;

	public List<ru.seltevo.common.model.IdTitle> getReturn() {
        return this._return;
    }
    
	public void setReturn(List<ru.seltevo.common.model.IdTitle> _return) {
        this._return = _return;
    }

}
