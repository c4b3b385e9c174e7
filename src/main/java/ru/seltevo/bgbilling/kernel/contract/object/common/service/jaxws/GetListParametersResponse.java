/*
 * Wraps a list of ObjectParameterGroupAttr beans as the getListParametersResponse XML element,
 * with JAXB binding the list field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getListParametersResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getListParametersResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class GetListParametersResponse
{
    /**
     * Named return explicitly since return is a Java keyword; each list entry is written as a
     * separate unqualified return element, and a null list produces none.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr> _return;

    public List<ObjectParameterGroupAttr> getReturn() {
        return _return;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setReturn(List<ObjectParameterGroupAttr> _return) {
        this._return = _return;
    }
}
