/*
 * A queue event asking that a subscriber be detached from an IP resource. It carries the
 * subscriber's type and ID, the resource ID, an end time, a connection ID and a raw address. It
 * mirrors IpResourceSubscribeEvent, but with timeTo in place of timeFrom and without a title or
 * categories.
 */
package ru.seltevo.oss.systems.inventory.resource.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;
import ru.seltevo.bgbilling.kernel.event.common.PoolQueueEvent;

/**
 * Заготовка события для постинга в очередь.
 */
@XmlRootElement
public class IpResourceUnsubscribeEvent extends PoolQueueEvent {

    @XmlAttribute
    private final int subscriberType;

    @XmlAttribute
    private final int ipResourceId;

    @XmlAttribute
    private final Date timeTo;

    @XmlAttribute
    private final long connectionId;

    /**
     * The only mutable field, replaced through setAddress; the array is stored and returned by
     * reference.
     */
    @XmlAttribute
    private byte[] address;

    /**
     * Конструктор для десериализации.
     */
    protected IpResourceUnsubscribeEvent() {
        // A null publisher and -1 IDs fill the base event until deserialization sets the real
        // values.
        super(null, -1, -1);

        this.subscriberType = -1;
        this.ipResourceId = -1;
        this.timeTo = null;
        this.connectionId = -1;
        this.address = null;
    }

    public IpResourceUnsubscribeEvent(PoolEventPublisher<IpResourceUnsubscribeEvent> publisher, int subscriberType, int subscriberId, int ipResourceId, Date timeTo, long connectionId, byte[] address) {
        // The subscriber ID becomes the base PoolQueueEvent's second argument, and the third is
        // fixed at -1.
        super(publisher, subscriberId, -1);

        this.subscriberType = subscriberType;
        this.ipResourceId = ipResourceId;

        this.timeTo = timeTo;
        this.connectionId = connectionId;
        this.address = address;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public int getSubscriberType() {
        return subscriberType;
    }

    public int getIpResourceId() {
        return ipResourceId;
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public long getConnectionId() {
        return connectionId;
    }
}
