/*
 * Request wrapper for searchContractModuleConfig, carrying the module id, a contract title, the
 * keys to match, the sort terms and the requested page. The propOrder list sets the child elements
 * in the same order as the service method's parameters, and every name in it must equal a field
 * name or the JAXB context cannot be built.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchContractModuleConfig", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractModuleConfig", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "moduleId",
        "contractTitle",
        "keys",
        "sort",
        "page"
})
public class SearchContractModuleConfig {
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    @XmlElement(name = "contractTitle", namespace = "")
    private String contractTitle;

    // Each key in the list is sent as a separate keys element.
    @XmlElement(name = "keys", namespace = "")
    private List<String> keys;

    // Only this element is declared nillable, so the schema allows it to carry xsi:nil, unlike the
    // other fields.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;

    @XmlElement(name = "page", namespace = "")
    private Page page;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getContractTitle() {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public String[] getSort() {
        return sort;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
