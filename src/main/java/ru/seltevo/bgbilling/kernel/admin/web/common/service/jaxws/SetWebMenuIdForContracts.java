package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Служебный класс.
 */
@XmlRootElement(name = "setWebMenuIdForContracts",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "setWebMenuIdForContracts", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/", propOrder = {"webMenuItemId", "contractIds"})
public class SetWebMenuIdForContracts
{
    // Primitive, so a missing element becomes 0.
    @XmlElement(name = "webMenuItemId", namespace = "")
    private int webMenuItemId;
    // A repeated element; the list is null when no contractIds are sent, and duplicates pass
    // through unchanged.
    @XmlElement(name = "contractIds", namespace = "")
    private java.util.List<java.lang.Integer> contractIds;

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
     *     returns List<Integer>
     */
    public java.util.List<java.lang.Integer> getContractIds() {
        return this.contractIds;
    }

    /**
     * 
     * @param contractIds
     *     the value for the contractIds property
     */
    public void setContractIds(java.util.List<java.lang.Integer> contractIds) {
        this.contractIds = contractIds;
    }
}
