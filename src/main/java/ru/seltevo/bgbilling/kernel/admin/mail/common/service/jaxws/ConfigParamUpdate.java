/*
 * Request wrapper for configParamUpdate, carrying the single KeyValue argument as an unqualified
 * element named keyValue, the same as the WebParam name on the service method.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlRootElement( name = "configParamUpdate", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "configParamUpdate", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class ConfigParamUpdate
{
    /**
     * The element name must stay equal to the WebParam name; an element under any other name is
     * not mapped, and the field stays null.
     */
    @XmlElement( name = "keyValue", namespace = "" )
    private KeyValue keyValue;

    public KeyValue getKeyValue()
    {
        return this.keyValue;
    }

    public void setKeyValue( KeyValue keyValue )
    {
        this.keyValue = keyValue;
    }

}
