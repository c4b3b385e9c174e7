/*
 * Holds a single WebMenuItem sent back for a webMenuInfoUpdate element; the root name adds a
 * Response suffix to that element's name. JAXB binds the private field directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuInfoUpdateResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuInfoUpdateResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuInfoUpdateResponse {

    /**
     * The item marshals as one unqualified return element. A null value writes nothing, because
     * the element is not nillable.
     */
    @XmlElement(name = "return", namespace = "")
    private WebMenuItem _return;

    public WebMenuItem getReturn() {
        return this._return;
    }

    public void setReturn(WebMenuItem _return) {
        this._return = _return;
    }

}
