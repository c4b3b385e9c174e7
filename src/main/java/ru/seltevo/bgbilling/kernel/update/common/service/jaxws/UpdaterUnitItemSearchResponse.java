/*
 * Response wrapper for the updaterUnitItemSearch operation, holding the search result under one
 * unqualified element named return.
 */
package ru.seltevo.bgbilling.kernel.update.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "updaterUnitItemSearchResponse", namespace = "http://service.common.update.kernel.bgbilling" +
        ".seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updaterUnitItemSearchResponse", namespace = "http://service.common.update.kernel.bgbilling" +
        ".seltevo.ru/")
public class UpdaterUnitItemSearchResponse {

    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }
}
