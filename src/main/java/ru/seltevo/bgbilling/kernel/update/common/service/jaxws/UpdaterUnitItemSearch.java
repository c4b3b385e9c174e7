/*
 * Request wrapper for the updaterUnitItemSearch operation. JAXB binds its three fields directly to
 * child elements named like the service's @WebParam names, in the order componentKey, status,
 * page.
 */
package ru.seltevo.bgbilling.kernel.update.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

/**
 * The two literals join into one namespace URI: the service package name reversed, which is the
 * namespace JAX-WS derives by default for UpdaterService.
 */
@XmlRootElement(name = "updaterUnitItemSearch", namespace = "http://service.common.update.kernel.bgbilling.seltevo" +
        ".ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updaterUnitItemSearch", namespace = "http://service.common.update.kernel.bgbilling.seltevo" +
        ".ru/", propOrder = {"componentKey", "status", "page"})
public class UpdaterUnitItemSearch {

    // namespace = "" leaves each child element unqualified, so it sits outside the wrapper's
    // namespace.
    @XmlElement(name = "componentKey", namespace = "")
    private java.lang.String componentKey;

    @XmlElement(name = "status", namespace = "")
    private java.lang.String status;

    @XmlElement(name = "page", namespace = "")
    private Page page;


    public java.lang.String getComponentKey() {
        return this.componentKey;
    }


    public void setComponentKey(java.lang.String componentKey) {
        this.componentKey = componentKey;
    }


    public java.lang.String getStatus() {
        return this.status;
    }


    public void setStatus(java.lang.String status) {
        this.status = status;
    }


    public Page getPage() {
        return this.page;
    }


    public void setPage(Page page) {
        this.page = page;
    }
}
