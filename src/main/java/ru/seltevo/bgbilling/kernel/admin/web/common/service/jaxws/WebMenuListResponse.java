/*
 * JAXB wrapper for a response that carries a list of WebMenuItem beans as repeated "return"
 * elements; field access means JAXB reads and writes the private field directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;

@XmlRootElement(name = "webMenuListResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuListResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuListResponse {
    /**
     * An empty namespace leaves each "return" element unqualified, while the root element sits in
     * the service namespace.
     */
    @XmlElement(name = "return", namespace = "")
    private List<WebMenuItem> _return;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<WebMenuItem> getReturn() {
        return _return;
    }

    public void setReturn(List<WebMenuItem> items) {
        _return = items;
    }

}
