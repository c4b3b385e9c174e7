/*
 * Carries the single String result of the exportCostMap call inside an exportCostMapResponse
 * element.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "exportCostMapResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportCostMapResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class ExportCostMapResponse {
    
    /**
     * The XML child is named return, which cannot be a Java field name. The field is therefore
     * called result, and the accessors getReturn and setReturn keep the XML name.
     */
    @XmlElement(name = "return", namespace = "")
    private String result;
    
    public String getReturn() {
        return result;
    }
    
    public void setReturn(String result) {
        this.result = result;
    }
    
}
