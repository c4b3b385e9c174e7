/*
 * Request wrapper for setTariffLabelTreeItemList, carrying a module id and the full list of label
 * tree items for it.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;

@XmlRootElement(name = "setTariffLabelTreeItemList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setTariffLabelTreeItemList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
    "arg0",
    "arg1"
})
public class SetTariffLabelTreeItemList {

    @XmlElement(name = "arg0", namespace = "")
    private int arg0;
    // Each item becomes a repeated arg1 element, in list order.
    @XmlElement(name = "arg1", namespace = "")
    private List<TariffLabelItem> arg1;

    public int getArg0() {
        return this.arg0;
    }

    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

    public List<TariffLabelItem> getArg1() {
        return this.arg1;
    }

    public void setArg1(List<TariffLabelItem> arg1) {
        this.arg1 = arg1;
    }

}
