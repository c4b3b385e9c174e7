/*
 * Response wrapper for getTariffLabelTreeItemList, returning the module's label tree items as a
 * list.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;

@XmlRootElement(name = "getTariffLabelTreeItemListResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTariffLabelTreeItemListResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class GetTariffLabelTreeItemListResponse {

    /**
     * Each TariffLabelItem is written as its own return element, in list order. The field carries
     * an underscore because return is a Java keyword. A null list writes no elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<TariffLabelItem> _return;

    public List<TariffLabelItem> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffLabelItem> _return) {
        this._return = _return;
    }

}
