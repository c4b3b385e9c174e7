/*
 * Holds the two values of an exportCostMap XML element, an int costMapId and a String code, so
 * JAXB can turn that element into an object and back. With field access, JAXB reads and writes the
 * private fields directly, and the getters and setters serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The propOrder list makes costMapId always come before code when this element is written.
 */
@XmlRootElement(name = "exportCostMap", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportCostMap", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/", propOrder = {
        "costMapId",
        "code"
})
public class ExportCostMap {
    
    // An empty namespace leaves these children unqualified, unlike the namespaced root. A missing
    // costMapId leaves the int at 0.
    @XmlElement(name = "costMapId", namespace = "")
    private int costMapId;
    @XmlElement(name = "code", namespace = "")
    private String code;
    
    /**
     * @return the costMapId
     */
    public int getCostMapId() {
        return costMapId;
    }
    
    /**
     * @param costMapId
     *            the costMapId to set
     */
    public void setCostMapId(int costMapId) {
        this.costMapId = costMapId;
    }
    
    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }
    
    /**
     * @param code
     *            the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }
    
}
