/*
 * Response wrapper that JAXB binds to contractPasswordLogsResponse, returning one SearchResult
 * under an unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPasswordLogsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractPasswordLogsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPasswordLogsResponse {

    /**
     * Content is written through the SearchResult mapping, and a null value leaves out the return
     * element. The field is named _return because return is a Java keyword.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.common.model.SearchResult _return;

    public ru.seltevo.common.model.SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(ru.seltevo.common.model.SearchResult _return) {
        this._return = _return;
    }

}
