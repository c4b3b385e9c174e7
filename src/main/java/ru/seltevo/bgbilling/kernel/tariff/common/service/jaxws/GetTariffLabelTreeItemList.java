/*
 * Request wrapper for getTariffLabelTreeItemList, carrying the id of the module whose label tree
 * items are requested.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getTariffLabelTreeItemList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTariffLabelTreeItemList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class GetTariffLabelTreeItemList {

    /**
     * Named arg0, the JAX-WS default for an unannotated first parameter, rather than moduleId. The
     * element is unqualified.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    public int getArg0() {
        return this.arg0;
    }

    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

}
