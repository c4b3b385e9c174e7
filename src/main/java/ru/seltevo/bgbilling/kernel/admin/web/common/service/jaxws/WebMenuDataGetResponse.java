/*
 * Holds one string sent back for a webMenuDataGet element; the root name adds a Response suffix to
 * that name. JAXB binds the private field directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuDataGetResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuDataGetResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuDataGetResponse {

    /**
     * A null value is omitted on marshal, because the element is not nillable. An empty string is
     * written as an empty return element.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }

}
