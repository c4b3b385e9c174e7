/*
 * Response wrapper for searchTariffPlans, holding the SearchResult of tariff plans as a single
 * return element.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchTariffPlansResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchTariffPlansResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class SearchTariffPlansResponse {

    /**
     * Declared with the raw SearchResult type, while the interface returns
     * SearchResult<TariffPlan>. The underscore avoids the keyword return.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

}
