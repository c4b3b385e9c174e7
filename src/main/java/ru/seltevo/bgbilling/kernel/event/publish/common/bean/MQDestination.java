/*
 * Wraps a destination name as a JMS Destination that JAXB serializes as the element's text
 * content. toString returns the name unchanged, which may be null.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlValue;

import javax.jms.Destination;

@XmlAccessorType(XmlAccessType.FIELD)
public class MQDestination  implements Destination {

    @XmlValue
    private String destination = null;

    private MQDestination() {
    }

    public MQDestination(String destination) {
        this.destination = destination;
    }

    @Override
    public String toString(){
        return destination;
    }
}
