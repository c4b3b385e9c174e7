/*
 * Holds the list of BGHandlerParameter objects sent back for a WebLimitHandlerGroupParameters
 * element; its root name is that element's name plus Response. JAXB fills and reads the private
 * field directly, not through the accessors.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.BGHandlerParameter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webLimitHandlerGroupParametersResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webLimitHandlerGroupParametersResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebLimitHandlerGroupParametersResponse {

    /**
     * Each entry is written as a separate unqualified return element in list order. A null or
     * empty list produces no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGHandlerParameter> _return;

    public List<BGHandlerParameter> getReturn() {
        return this._return;
    }

    public void setReturn(List<BGHandlerParameter> _return) {
        this._return = _return;
    }

}
