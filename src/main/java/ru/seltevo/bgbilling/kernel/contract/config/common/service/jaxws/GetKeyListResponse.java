/*
 * Response wrapper for getKeyList, holding the key names that the service returns.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "getKeyListResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getKeyListResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
public class GetKeyListResponse {
    /**
     * Each string is written as its own return element in list order. An empty list or a null
     * field writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<String> returnValue;

    public List<String> getReturn() {
        return returnValue;
    }

    public void setReturn(List<String> returnValue) {
        this.returnValue = returnValue;
    }
}
