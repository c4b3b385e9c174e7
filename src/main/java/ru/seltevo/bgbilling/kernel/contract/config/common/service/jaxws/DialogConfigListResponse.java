/*
 * Response wrapper for dialogConfigList, holding the returned KeyValue entries.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlRootElement(name = "dialogConfigListResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dialogConfigListResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
public class DialogConfigListResponse {
    /**
     * Because there is no wrapper element, JAXB writes one return element for each entry in list
     * order. An empty list or a null field produces no return elements at all.
     */
    @XmlElement(name = "return", namespace = "")
    private List<KeyValue> returnValue;

    public List<KeyValue> getReturn() {
        return returnValue;
    }

    public void setReturn(List<KeyValue> returnValue) {
        this.returnValue = returnValue;
    }
}
