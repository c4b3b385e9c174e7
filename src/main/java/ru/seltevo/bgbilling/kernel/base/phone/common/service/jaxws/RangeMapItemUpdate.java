/*
 * Wraps the two arguments of the rangeMapItemUpdate call: an int arg0 and a RangeMapItem arg1.
 * JAXB reads and writes both fields directly through field access.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;

/**
 * The propOrder list fixes the child order as arg0 then arg1. Readers that expect this sequence
 * depend on it.
 */
@XmlRootElement(name = "rangeMapItemUpdate", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapItemUpdate", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/", propOrder = {
        "arg0",
        "arg1"
})
public class RangeMapItemUpdate {
    
    // A missing arg0 element leaves this int at 0.
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;
    // A null arg1 makes JAXB omit the element. A missing one leaves the field null.
    @XmlElement(name = "arg1", namespace = "")
    private RangeMapItem arg1;
    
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
    
    /**
     * @return the arg1
     */
    public RangeMapItem getArg1() {
        return arg1;
    }
    
    /**
     * @param arg1
     *            the arg1 to set
     */
    public void setArg1(RangeMapItem arg1) {
        this.arg1 = arg1;
    }
    
}
