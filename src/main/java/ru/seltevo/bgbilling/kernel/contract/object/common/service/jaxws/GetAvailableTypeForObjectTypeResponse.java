/*
 * Wraps a list of IdTitle entries as the getAvailableTypeForObjectTypeResponse XML element, with
 * JAXB binding the list field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAvailableTypeForObjectTypeResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getAvailableTypeForObjectTypeResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class GetAvailableTypeForObjectTypeResponse
{
    /**
     * Named return explicitly because return is a Java keyword; each entry becomes its own
     * unqualified return element with no wrapper, and a null list writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<IdTitle> _return;

    public List<IdTitle> getReturn() {
        return _return;
    }

    public void setReturn(List<IdTitle> _return) {
        this._return = _return;
    }
}
