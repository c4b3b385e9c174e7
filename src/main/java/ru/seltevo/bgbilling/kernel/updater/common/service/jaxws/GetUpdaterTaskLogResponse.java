/*
 * JAXB response wrapper for getUpdaterTaskLog, holding the text of one log record as the return
 * element.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getUpdaterTaskLogResponse", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUpdaterTaskLogResponse", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
public class GetUpdaterTaskLogResponse
{
    /**
     * The underscore avoids the reserved word return, which is the XML element name. The field
     * stays null when no value is set, for example when no log row exists.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn()
    {
        return this._return;
    }

    public void setReturn( String _return )
    {
        this._return = _return;
    }
}
