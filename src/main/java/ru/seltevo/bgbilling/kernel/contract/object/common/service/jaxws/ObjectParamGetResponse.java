/*
 * Wraps a single ObjectParameterGroupAttr as the objectParamGetResponse XML element, with JAXB
 * binding the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamGetResponse
{
    /**
     * Named return explicitly because return is a Java keyword; a null value is omitted when
     * marshalling, and an absent element leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr _return;

    public ObjectParameterGroupAttr getReturn() {
        return _return;
    }

    /**
     * Stores the given reference, not a copy.
     */
    public void setReturn(ObjectParameterGroupAttr _return) {
        this._return = _return;
    }
}
