/*
 * Binds the two parameters of a tariff variable item listing request. JAXB binds the fields
 * directly, and the propOrder writes moduleId before varTypeCode, whatever the field order in the
 * class.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarListItems", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
    "moduleId",
    "varTypeCode"
})
@XmlRootElement(name = "tariffVarListItems", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarListItems {

    // Primitive int, so it is always written, and an absent element unmarshals as 0.
    @XmlElement(name="moduleId", namespace="")
    private int moduleId;
    // A String may be null; when null the varTypeCode element is omitted on writing, and an
    // incoming message without it leaves this null.
    @XmlElement(name="varTypeCode", namespace="")
    private java.lang.String varTypeCode;

	public int getModuleId() {
        return this.moduleId;
    }
    
	public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

	public java.lang.String getVarTypeCode() {
        return this.varTypeCode;
    }
    
	public void setVarTypeCode(java.lang.String varTypeCode) {
        this.varTypeCode = varTypeCode;
    }

}
