/*
 * Returns one RangeMap bean as the return child of a rangeMapGetResponse element. JAXB maps the
 * bean's own content according to RangeMap's mapping.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;

@XmlRootElement(name = "rangeMapGetResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapGetResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapGetResponse {
    
    /**
     * The field is named result because return is a Java keyword. A null value makes JAXB leave
     * the return element out of the reply.
     */
    @XmlElement(name = "return", namespace = "")
    private RangeMap result;
    
    /**
     * @return the result
     */
    public RangeMap getReturn() {
        return result;
    }
    
    /**
     * @param rangeMap
     *            the result to set
     */
    public void setReturn(RangeMap rangeMap) {
        this.result = rangeMap;
    }
    
}
