/*
 * JAXB request wrapper for the updateReserve operation, carrying one Reserve bean under an
 * updateReserve root element in the service namespace, bound by field access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;

@XmlRootElement(name = "updateReserve", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateReserve", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateReserve {

     /**
      * The reserve is written as an unqualified reserve child and stays null when that element is
      * missing.
      */
     @XmlElement(name = "reserve", namespace = "")
    private Reserve reserve;

    public Reserve getReserve() {
        return reserve;
    }

    public void setReserve(Reserve reserve) {
        this.reserve = reserve;
    }
}
