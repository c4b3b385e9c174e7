/*
 * Holds the list of KeyValue entries sent back for a webLimitHandlers element; its root name is
 * that element's name with a Response suffix. The private list is bound by JAXB through the field
 * rather than the getter and setter.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webLimitHandlersResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webLimitHandlersResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebLimitHandlersResponse {

    /**
     * Each KeyValue becomes one unqualified return element, keeping list order. Null and empty
     * lists both marshal to no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<KeyValue> _return;

    public List<KeyValue> getReturn() {
        return this._return;
    }

    public void setReturn(List<KeyValue> _return) {
        this._return = _return;
    }

}
