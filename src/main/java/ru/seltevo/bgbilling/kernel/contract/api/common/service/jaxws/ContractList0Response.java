/*
 * Response wrapper for contractList0 that returns the matched contracts together with a page
 * element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.model.Page;

/**
 * propOrder names the Java field _return, not the element name return, and puts the contracts
 * before page.
 */
@XmlRootElement(name = "contractList0Response", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractList0Response", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return",
    "page"
})
public class ContractList0Response {

    // Each Contract is written as its own return element in list order, and a null list writes
    // none.
    @XmlElement(name = "return", namespace = "")
    private List<Contract> _return;

    // This uses the same Page type that the contractList0 request sends.
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public List<Contract> getReturn() {
        return _return;
    }

    public void setReturn(List<Contract> _return) {
        this._return = _return;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}
