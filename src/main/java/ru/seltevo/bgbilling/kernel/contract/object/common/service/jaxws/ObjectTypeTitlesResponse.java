/*
 * Wraps the result of a request for object type titles as a list of IdTitle entries. The list sits
 * in the unqualified element return under the root element objectTypeTitlesResponse.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

@XmlRootElement(name = "objectTypeTitlesResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectTypeTitlesResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectTypeTitlesResponse {

    /**
     * The field is named _return because return is a reserved word in Java. The XML name is set
     * explicitly, and field-level access binds it directly without going through the accessors.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    public List<IdTitle> getReturn() {
        return this._return;
    }

    public void setReturn(List<IdTitle> _return) {
        this._return = _return;
    }

}
