/*
 * Response body of getScriptLogTitleList, carrying the titles as plain strings.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * The root element is in the service namespace; a single child needs no propOrder.
 */
@XmlRootElement( name = "getScriptLogTitleListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "getScriptLogTitleListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class GetScriptLogTitleListResponse {
    /**
     * Each title becomes one unqualified return element, in list order. An empty list sends none,
     * and the unmarshalled field may then be null.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<String> result;

    public List<String> getReturn() {
        return this.result;
    }

    public void setReturn(List<String> result) {
        this.result = result;
    }
}
