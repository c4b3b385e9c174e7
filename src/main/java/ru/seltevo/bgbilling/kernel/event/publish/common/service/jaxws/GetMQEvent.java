/*
 * Carries the request of the getMQEvent operation, whose only content is the integer id. The type
 * and root names match the operation, and the namespace matches the service interface's package.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "getMQEvent", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "getMQEvent", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class GetMQEvent
{
    /**
     * An empty namespace keeps arg0 unqualified. Because the field is primitive, an absent element
     * yields id 0 rather than null.
     */
    @XmlElement( name = "arg0", namespace = "" )
    private int arg0;

    public int getArg0() {
        return this.arg0;
    }

    public void setArg0( int arg0 ) {
        this.arg0 = arg0;
    }

}
