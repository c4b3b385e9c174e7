/*
 * Wraps a single RangeMap bean as the unqualified arg0 child of a rangeMapUpdate element.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;

@XmlRootElement(name = "rangeMapUpdate", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapUpdate", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapUpdate {
    
    /**
     * JAXB sets this field directly. It stays null when arg0 is absent, and JAXB omits the element
     * when writing a null value.
     */
    @XmlElement(name = "arg0", namespace = "")
    private RangeMap arg0;
    
    /**
     * @return the arg0
     */
    public RangeMap getArg0() {
        return arg0;
    }
    
    /**
     * @param arg0
     *            the arg0 to set
     */
    public void setArg0(RangeMap arg0) {
        this.arg0 = arg0;
    }
    
}
