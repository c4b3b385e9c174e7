/*
 * Maps the contractListResponse XML element to Java: zero or more unqualified return elements, one
 * per Contract, followed by one page element. JAXB reads and writes the fields directly, so the
 * getters and setters serve only Java callers.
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

@XmlRootElement(name = "contractListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"_return", "page"})
public class ContractListResponse{

    // The field is named _return because return is a Java keyword. propOrder refers to it by this
    // field name, so renaming it means changing both places.
    @XmlElement(name = "return", namespace = "")
    private List<Contract> _return;

    @XmlElement(name = "page", namespace = "")
    private Page page;

    public List<Contract> getReturn(){
        return this._return;
    }

    public void setReturn(List<Contract> value){
        this._return = value;
    }

    public Page getPage(){
        return this.page;
    }

    public void setPage(Page value){
        this.page = value;
    }

}
