/*
 * Names the reserve to close by its integer id, marshalled as the root element closeReserve with
 * one unqualified child reserveId; CloseReserveResponse is its empty reply.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "closeReserve", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "closeReserve", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class CloseReserve {

    /**
     * A primitive int, so it is always written even if never set, in which case the element
     * carries 0. No range check is done here.
     */
    @XmlElement(name = "reserveId", namespace = "")
    private int reserveId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getReserveId() {
        return reserveId;
    }

    /**
     * 
     * @param reserveId
     *     the value for the reserveId property
     */
    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

}
