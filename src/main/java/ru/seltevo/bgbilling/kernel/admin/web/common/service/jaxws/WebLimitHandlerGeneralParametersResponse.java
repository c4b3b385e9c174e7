/*
 * Holds the list of BGHandlerParameter objects sent back for a WebLimitHandlerGeneralParameters
 * element; its root name is that element's name with a Response suffix. JAXB binds the private
 * list field directly, so the accessors play no part in marshalling.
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
@XmlType(name = "webLimitHandlerGeneralParametersResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webLimitHandlerGeneralParametersResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebLimitHandlerGeneralParametersResponse {

    /**
     * Each list entry becomes its own unqualified return element, in list order. A null or empty
     * list marshals to no return elements at all.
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
