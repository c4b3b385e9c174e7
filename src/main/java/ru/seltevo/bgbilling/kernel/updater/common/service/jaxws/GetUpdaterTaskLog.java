/*
 * JAXB request wrapper for the getUpdaterTaskLog operation, carrying the id of one log record as
 * element arg0 in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getUpdaterTaskLog", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUpdaterTaskLog", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
public class GetUpdaterTaskLog
{
    /**
     * The empty namespace keeps arg0 unqualified inside the qualified wrapper element, and because
     * the field is an int, an absent element leaves it at 0.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    public int getArg0()
    {
        return this.arg0;
    }

    public void setArg0( int arg0 )
    {
        this.arg0 = arg0;
    }

}
