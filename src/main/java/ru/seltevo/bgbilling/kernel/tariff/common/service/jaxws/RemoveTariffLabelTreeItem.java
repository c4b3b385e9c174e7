/*
 * Request wrapper for removeTariffLabelTreeItem, holding the id of the tree item to remove.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "removeTariffLabelTreeItem", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeTariffLabelTreeItem", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class RemoveTariffLabelTreeItem {

    /**
     * The interface leaves this id unnamed, so it travels as the default unqualified arg0 element.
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
