/*
 * Response wrapper for getTariffListByLabelId, returning the tariff plans found for the label.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;

@XmlRootElement(name = "getTariffListByLabelIdResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTariffListByLabelIdResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class GetTariffListByLabelIdResponse {

    /**
     * Plans are written as repeated unqualified return elements, in list order, and the underscore
     * avoids the Java keyword return. An empty or null list writes no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<TariffPlan> _return;

    public List<TariffPlan> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffPlan> _return) {
        this._return = _return;
    }

}
