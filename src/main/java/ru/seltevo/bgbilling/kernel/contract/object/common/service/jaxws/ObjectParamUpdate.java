/*
 * Carries one ObjectParameterGroupAttr as the content of the objectParamUpdate XML element, with
 * JAXB binding the field directly rather than through the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamUpdate
{
    /**
     * The XML child is named contractObjectParam and is unqualified; if it is missing on input the
     * field stays null, and getContractObjectParam returns that null.
     */
    @XmlElement(name = "contractObjectParam", namespace = "")
    private ObjectParameterGroupAttr contractObjectParam;

    public ObjectParameterGroupAttr getContractObjectParam() {
        return contractObjectParam;
    }

    public void setContractObjectParam(ObjectParameterGroupAttr contractObjectParam) {
        this.contractObjectParam = contractObjectParam;
    }
}
