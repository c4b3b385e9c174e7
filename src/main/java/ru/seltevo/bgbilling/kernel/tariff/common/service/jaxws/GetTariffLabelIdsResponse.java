/*
 * Response wrapper for getTariffLabelIds, holding the set of label ids returned.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Set;

@XmlRootElement(name = "getTariffLabelIdsResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTariffLabelIdsResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class GetTariffLabelIdsResponse {

    /**
     * The element has to be called return, which is a Java keyword, so the field carries an
     * underscore. Each id in the set is written as a repeated return element.
     */
    @XmlElement(name = "return", namespace = "")
    private Set<Integer> _return;

    public Set<Integer> getReturn() {
        return this._return;
    }

    public void setReturn(Set<Integer> _return) {
        this._return = _return;
    }

}
