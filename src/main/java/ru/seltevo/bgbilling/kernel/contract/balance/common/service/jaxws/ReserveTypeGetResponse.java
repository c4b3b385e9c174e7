/*
 * Binds the reserveTypeGetResponse element, whose only content is one ReserveType written as an
 * unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;

//Элемент reserveTypeGetResponse
@XmlRootElement(name = "reserveTypeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeGetResponse {

    /**
     * Named with an underscore because return is a keyword. It is null until set, in which case
     * the return element is omitted, and the getter hands back the stored object, not a copy.
     */
    @XmlElement(name = "return", namespace = "")
    private ReserveType _return;

    /**
     * 
     * @return
     *     returns ReserveType
     */
    public ReserveType getReturn() {
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link ReserveType }
     *     
     */
    public void setReturn(ReserveType value) {
        this._return = value;
    }

}
