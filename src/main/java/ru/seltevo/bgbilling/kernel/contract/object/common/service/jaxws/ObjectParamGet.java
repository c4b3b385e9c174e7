/*
 * Carries one parameter id as the content of the objectParamGet XML element, with JAXB binding the
 * field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamGet", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamGet", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamGet
{
    /**
     * The empty namespace leaves this child unqualified beneath the namespaced root; a missing
     * element unmarshals to 0.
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
