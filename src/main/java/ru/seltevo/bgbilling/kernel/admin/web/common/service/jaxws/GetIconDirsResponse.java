package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for getIconDirs; the list of KeyValue binds without an adapter because KeyValue
 * is registered through XmlSeeAlso on the service.
 */
@XmlRootElement(name = "getIconDirsResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "getIconDirsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class GetIconDirsResponse
{
    /**
     * A null list marshals as no return elements, so an empty result and a missing one look the
     * same on the wire.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.common.model.KeyValue> _return;

    /**
     * 
     * @return
     *     returns List<KeyValue>
     */
    public java.util.List<ru.seltevo.bgbilling.common.model.KeyValue> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.common.model.KeyValue> _return) {
        this._return = _return;
    }
}
