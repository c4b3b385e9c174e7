/*
 * Wraps the single int argument of the rangeMapDelete call as the unqualified arg0 child of a
 * rangeMapDelete element.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "rangeMapDelete", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapDelete", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapDelete {
    
    /**
     * JAXB sets this field directly. If arg0 is absent from the XML, it stays 0, because an int
     * cannot be null.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;
    
    /**
     * @return the arg0
     */
    public int getArg0() {
        return arg0;
    }
    
    /**
     * @param arg0
     *            the arg0 to set
     */
    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }
    
}
