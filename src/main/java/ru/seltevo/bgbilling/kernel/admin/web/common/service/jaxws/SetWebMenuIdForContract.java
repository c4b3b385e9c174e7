package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Служебный класс.
 */
@XmlRootElement(name = "setWebMenuIdForContract",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "setWebMenuIdForContract", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/", propOrder = {"webMenuItemId", "contractId"})
public class SetWebMenuIdForContract
{
    // Primitive int means an absent element unmarshals to 0 rather than null.
    @XmlElement(name = "webMenuItemId", namespace = "")
    private int webMenuItemId;
    // Also a primitive, so a missing contractId arrives as 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getWebMenuItemId() {
        return this.webMenuItemId;
    }

    /**
     * 
     * @param webMenuItemId
     *     the value for the webMenuItemId property
     */
    public void setWebMenuItemId(int webMenuItemId) {
        this.webMenuItemId = webMenuItemId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }
}
