/*
 * Carries the request of the deleteMQEvent operation. The type and root element names match the
 * operation, and the namespace is the one JAX-WS derives by reversing the service interface's
 * package.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "deleteMQEvent", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "deleteMQEvent", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class DeleteMQEvent
{
    /**
     * The field is a primitive int, so a request with no arg0 element unmarshals with the id left
     * at 0.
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
