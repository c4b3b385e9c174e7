package ru.seltevo.bgbilling.kernel.event.publish.common.bean;

import javax.jms.Destination;

/**
 * JMS Destination that holds only a name; toString returns it for storage and display.
 */
public class MQDestination  implements Destination {

    private String destination = null;

    public MQDestination(String destination) {
        this.destination = destination;
    }

    @Override
    public String toString(){
        return destination;
    }
}
