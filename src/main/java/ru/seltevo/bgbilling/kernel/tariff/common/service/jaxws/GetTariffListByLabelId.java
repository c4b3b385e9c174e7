/*
 * Request wrapper for getTariffListByLabelId, carrying the label whose tariff plans are wanted.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getTariffListByLabelId", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTariffListByLabelId", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class GetTariffListByLabelId {

    @XmlElement(name = "labelId", namespace = "")
    private int labelId;

    public int getLabelId() {
        return this.labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

}
