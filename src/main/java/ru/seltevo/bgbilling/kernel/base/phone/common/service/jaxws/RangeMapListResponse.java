/*
 * Returns a list of RangeMap beans inside a rangeMapListResponse element. Each bean is written
 * with RangeMap's own mapping.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;

@XmlRootElement(name = "rangeMapListResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapListResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapListResponse {
    
    /**
     * Each entry is written as a separate return element, in list order. A null or empty list
     * produces none. setReturn keeps the caller's list, not a copy.
     */
    @XmlElement(name = "return", namespace = "")
    private List<RangeMap> result;
    
    /**
     * @return the result
     */
    public List<RangeMap> getReturn() {
        return result;
    }
    
    /**
     * @param list
     *            the result to set
     */
    public void setReturn(List<RangeMap> list) {
        this.result = list;
    }
    
}
