/*
 * Binds the reserveListResponse element, whose content is a list of Reserve objects, each written
 * as one unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;

//Элемент reserveListResponse
@XmlRootElement(name = "reserveListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveListResponse {

    /**
     * The underscore avoids the reserved word return while the XML name stays return. Entries keep
     * list order, the field is null until set, and the getter exposes this same list rather than a
     * copy.
     */
    @XmlElement(name = "return", namespace = "")
    private List<Reserve> _return;

    /**
     * 
     * @return
     *     returns List<Reserve>
     */
    public List<Reserve> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link List<Reserve> }
     *     
     */
    public void setReturn(List<Reserve> value) {
        this._return = value;
    }

}
