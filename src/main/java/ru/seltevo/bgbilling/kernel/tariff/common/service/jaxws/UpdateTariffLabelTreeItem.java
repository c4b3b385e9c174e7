/*
 * Wraps the one TariffLabelItem argument of an updateTariffLabelTreeItem call as a JAXB root
 * element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateTariffLabelTreeItem", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateTariffLabelTreeItem", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class UpdateTariffLabelTreeItem {

    /**
     * The positional name arg0 is the element name on the wire. Renaming only the field keeps the
     * XML unchanged, but changing the name attribute breaks peers that expect arg0.
     */
    @XmlElement(name = "arg0", namespace = "")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem arg0;

    public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem getArg0() {
        return this.arg0;
    }

    public void setArg0(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem arg0) {
        this.arg0 = arg0;
    }

}
