/*
 * Holds an array of WebMenuModuleItem sent back for a webMenuKernelItems element; its root name
 * adds a Response suffix to that element's name. JAXB binds the array field directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuKernelItemsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuKernelItemsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuKernelItemsResponse {

    /**
     * Each array slot becomes one unqualified return element. Because nillable is true, a null
     * slot is written as an element with xsi:nil="true", so positions survive a round trip; a null
     * array writes nothing.
     */
    @XmlElement(name = "return", namespace = "", nillable = true)
    private WebMenuModuleItem[] _return;

    public WebMenuModuleItem[] getReturn() {
        return this._return;
    }

    public void setReturn(WebMenuModuleItem[] _return) {
        this._return = _return;
    }

}
