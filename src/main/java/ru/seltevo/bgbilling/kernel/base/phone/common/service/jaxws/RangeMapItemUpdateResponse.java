/*
 * Returns the single int result of the rangeMapItemUpdate call as the return child of a
 * rangeMapItemUpdateResponse element.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "rangeMapItemUpdateResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapItemUpdateResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapItemUpdateResponse {
    
    /**
     * The field is named result because return is a Java keyword. As an int, it is always written
     * and defaults to 0 when unset.
     */
    @XmlElement(name = "return", namespace = "")
    private int result;
    
    /**
     * @return the result
     */
    public int getReturn() {
        return result;
    }
    
    /**
     * @param result
     *            the result to set
     */
    public void setReturn(int result) {
        this.result = result;
    }
    
}
