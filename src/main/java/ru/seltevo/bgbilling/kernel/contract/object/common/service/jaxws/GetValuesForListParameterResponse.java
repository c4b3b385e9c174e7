/*
 * Wraps a list of ListValue beans as the getValuesForListParameterResponse XML element, with JAXB
 * binding the list field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getValuesForListParameterResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getValuesForListParameterResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class GetValuesForListParameterResponse
{
    /**
     * Named return explicitly because return is a Java keyword; every entry becomes its own
     * unqualified return element without a wrapper, and a null list marshals to no return elements
     * at all.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue> _return;

    public List<ListValue> getReturn() {
        return _return;
    }

    public void setReturn(List<ListValue> _return) {
        this._return = _return;
    }
}
