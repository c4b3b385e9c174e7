/*
 * Holds the list of WebMenuItem objects sent back for a webMenuContractList element; the root name
 * adds a Response suffix to that element's name. JAXB binds the private list via FIELD access.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuContractListResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuContractListResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuContractListResponse {

    /**
     * Each WebMenuItem is marshalled as its own unqualified return element in list order. A null
     * or empty list emits none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<WebMenuItem> _return;

    public List<WebMenuItem> getReturn() {
        return this._return;
    }

    public void setReturn(List<WebMenuItem> _return) {
        this._return = _return;
    }

}
