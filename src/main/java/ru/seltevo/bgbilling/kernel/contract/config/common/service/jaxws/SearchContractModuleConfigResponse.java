/*
 * Response wrapper for searchContractModuleConfig, binding the returned SearchResult to a return
 * element.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchContractModuleConfigResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractModuleConfigResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractModuleConfigResponse {
    @XmlElement(name = "return", namespace = "")
    private SearchResult returnValue;

    public SearchResult getReturn() {
        return returnValue;
    }

    public void setReturn(SearchResult returnValue) {
        this.returnValue = returnValue;
    }
}
