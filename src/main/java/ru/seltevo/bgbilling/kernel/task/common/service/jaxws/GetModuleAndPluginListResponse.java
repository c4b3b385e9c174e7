/*
 * JAXB reply wrapper for getModuleAndPluginList, holding the key-value list that the operation
 * returns; JAXB binds the list through the field.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlRootElement(
    name = "getModuleAndPluginListResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getModuleAndPluginListResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetModuleAndPluginListResponse {

    /**
     * Each list entry becomes its own unqualified return element, in order; a null list writes no
     * return elements.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private List<KeyValue> _return;

    /**
     *
     * @return
     *     returns List<KeyValue>
     */
    public List<KeyValue> getReturn() {
        return this._return;
    }

    /**
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<KeyValue> _return) {
        this._return = _return;
    }

}
