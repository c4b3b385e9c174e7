/*
 * Holds the int result of an updateTariffLabelTreeItem call, bound as the matching response root
 * element.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateTariffLabelTreeItemResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateTariffLabelTreeItemResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class UpdateTariffLabelTreeItemResponse {

    /**
     * The unqualified return element maps to an int field, so a missing value reads back as 0, the
     * same as an explicit 0.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public int getReturn() {
        return this._return;
    }

    public void setReturn(int _return) {
        this._return = _return;
    }

}
