/*
 * Wraps the MQEvent passed to updateMQEvent as arg0 inside an updateMQEvent root element, in the
 * service interface's namespace.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "updateMQEvent", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "updateMQEvent", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class UpdateMQEvent
{
    /**
     * The whole record travels as one unqualified element. With FIELD access JAXB reads and writes
     * this field itself, not the getter and setter below, and a missing element leaves it null.
     */
    @XmlElement( name = "arg0", namespace = "" )
    private MQEvent arg0;

    public MQEvent getArg0() {
        return this.arg0;
    }

    public void setArg0( MQEvent arg0 ) {
        this.arg0 = arg0;
    }

}
