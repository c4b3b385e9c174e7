package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for getIconFiles; it has the same list shape as GetIconDirsResponse, and the
 * same null and empty rule applies.
 */
@XmlRootElement(name = "getIconFilesResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "getIconFilesResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class GetIconFilesResponse
{
    /**
     * Each KeyValue is written as its own repeated return element with an empty namespace.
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
