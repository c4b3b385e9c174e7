/*
 * Response wrapper for configList, holding the returned key-value list.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlRootElement( name = "configListResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "configListResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class ConfigListResponse
{
    /**
     * Field access is in force, so this annotation and not the getter sets the XML name; each
     * KeyValue becomes one repeated unqualified element named return, and the underscore avoids
     * the Java keyword return.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<KeyValue> _return;

    public List<KeyValue> getReturn()
    {
        return this._return;
    }

    public void setReturn( List<KeyValue> _return )
    {
        this._return = _return;
    }

}
