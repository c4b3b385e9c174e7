/*
 * JAXB request wrapper for the getUpdaterTaskLogList operation, carrying the task id whose run
 * logs are wanted as element arg0.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getUpdaterTaskLogList", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUpdaterTaskLogList", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
public class GetUpdaterTaskLogList
{
    /**
     * Field access makes JAXB bind this field directly, and the empty namespace keeps arg0
     * unqualified; an absent element leaves the int at 0.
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
