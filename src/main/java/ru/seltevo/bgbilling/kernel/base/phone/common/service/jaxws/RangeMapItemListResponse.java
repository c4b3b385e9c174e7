/*
 * Returns a list of RangeMapItem beans inside a rangeMapItemListResponse element. Each bean is
 * written with RangeMapItem's own mapping.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;

@XmlRootElement(name = "rangeMapItemListResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapItemListResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapItemListResponse {
    
    /**
     * Each entry becomes its own return element, in list order. A null or empty list writes no
     * return elements. setReturn stores the passed list itself, so changes made to it later appear
     * in the reply.
     */
    @XmlElement(name = "return", namespace = "")
    private List<RangeMapItem> result;
    
    /**
     * @return the result
     */
    public List<RangeMapItem> getReturn() {
        return result;
    }
    
    /**
     * @param list
     *            the result to set
     */
    public void setReturn(List<RangeMapItem> list) {
        this.result = list;
    }
    
}
