/*
 * Binds the reserveTypeListResponse element, whose content is a list of ReserveType objects, each
 * written as one unqualified return child in list order.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;

//Элемент reserveTypeListResponse
@XmlRootElement(name = "reserveTypeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeListResponse {

    /**
     * The underscore keeps the Java name legal while the XML name stays return. The list is null
     * until set, and the getter returns this same instance, so edits to it reach the next marshal.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ReserveType> _return;

    /**
     * 
     * @return
     *     returns List<ReserveType>
     */
    public List<ReserveType> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link List<ReserveType> }
     *     
     */
    public void setReturn(List<ReserveType> value) {
        this._return = value;
    }

}
