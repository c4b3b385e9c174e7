/*
 * Carries one parameter id as the content of the getValuesForListParameter XML element, with JAXB
 * binding the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getValuesForListParameter", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getValuesForListParameter", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class GetValuesForListParameter
{
    /**
     * The empty namespace makes this child unqualified under the namespaced root; an absent
     * element leaves the int at its default of 0.
     */
    @XmlElement(name = "parameterId", namespace = "")
    private int parameterId;

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }
}
