/*
 * Wraps the two arguments of a tariffVars request, a variable type and a list of tariff plan ids,
 * as one JAXB root element. The propOrder setting writes tariffVarType before tariffPlanIds, so
 * reordering the fields leaves the XML unchanged.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "tariffVars", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVars", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
    "tariffVarType",
    "tariffPlanIds"
})
public class TariffVars {

    @XmlElement(name = "tariffVarType", namespace = "")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType tariffVarType;
    // Each list item is marshalled as its own repeated tariffPlanIds element, and a null list
    // writes none. The getter returns the stored list itself, so callers who edit it change this
    // request.
    @XmlElement(name = "tariffPlanIds", namespace = "")
    private List<Integer> tariffPlanIds;

    public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType getTariffVarType() {
        return this.tariffVarType;
    }

    public void setTariffVarType(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType tariffVarType) {
        this.tariffVarType = tariffVarType;
    }

    public List<Integer> getTariffPlanIds() {
        return this.tariffPlanIds;
    }

    public void setTariffPlanIds(List<Integer> tariffPlanIds) {
        this.tariffPlanIds = tariffPlanIds;
    }

}
