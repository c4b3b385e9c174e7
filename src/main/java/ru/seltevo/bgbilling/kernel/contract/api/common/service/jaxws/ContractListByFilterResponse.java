/*
 * Response wrapper for contractListByFilter that returns its result as a single string rather than
 * a typed list, alongside a page.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

/**
 * propOrder refers to the field _return, which places the return element before page.
 */
@XmlRootElement(name = "contractListByFilterResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractListByFilterResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return",
    "page"
})
public class ContractListByFilterResponse {

    // The string is stored as-is. Any structure inside it is not parsed or checked by this class,
    // and a null value leaves the return element out.
    @XmlElement(name = "return", namespace = "")
    private String _return;

    @XmlElement(name = "page", namespace = "")
    private Page page;

    public String getReturn() {
        return _return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}
