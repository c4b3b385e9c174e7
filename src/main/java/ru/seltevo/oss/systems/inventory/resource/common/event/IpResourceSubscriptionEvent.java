/*
 * A pool event reporting that a subscriber's binding to an IP resource began or ended. The type
 * says which, and the event also carries the subscription ID, an address range from addressFrom to
 * addressTo, a period from timeFrom to timeTo and a dynamic flag. Unlike the subscribe and
 * unsubscribe queue events, it takes a module ID rather than a publisher. Only the two address
 * arrays can change after construction.
 */
package ru.seltevo.oss.systems.inventory.resource.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;

@XmlRootElement
public class IpResourceSubscriptionEvent extends PoolEvent {

    /**
     * These constants give the values for type, but the constructor accepts any short without
     * checking it, and the deserialization default of -1 matches neither.
     */
    public static final short TYPE_SUBSCRIBED = 1;
    public static final short TYPE_UNSUBSCRIBED = 2;

    @XmlAttribute
    private final short type;

    @XmlAttribute
    private final int subscriberType;

    @XmlAttribute
    private final String subscriberTitle;

    @XmlAttribute
    private final int ipResourceId;

    @XmlAttribute
    private final long subscriptionId;

    /**
     * The range bounds are raw byte arrays, stored and returned without copying, and they are the
     * only fields with setters.
     */
    @XmlAttribute
    private byte[] addressFrom;

    @XmlAttribute
    private byte[] addressTo;

    /**
     * timeFrom and timeTo are held by reference, so a caller that later mutates its Date also
     * changes the event.
     */
    @XmlAttribute
    private final Date timeFrom;

    @XmlAttribute
    private final Date timeTo;

    /**
     * The flag is written under the attribute name dyn.
     */
    @XmlAttribute(name = "dyn")
    private final boolean dynamic;

    /**
     * Конструктор для десериализации.
     */
    protected IpResourceSubscriptionEvent() {
        // Module, subscriber and the third base argument are all -1 here; the remaining fields get
        // -1, null or false.
        super(-1, -1, -1);

        this.type = -1;
        this.subscriberType = -1;
        this.subscriberTitle = null;
        this.ipResourceId = -1;
        this.subscriptionId = -1;
        this.addressFrom = null;
        this.addressTo = null;
        this.timeFrom = null;
        this.timeTo = null;
        this.dynamic = false;
    }

    public IpResourceSubscriptionEvent(
            final short type,
            final int moduleId,
            final int subscriberType,
            final int subscriberId,
            final String subscriberTitle,
            final int ipResourceId,
            final long subscriptionId,
            final byte[] addressFrom,
            final byte[] addressTo,
            final Date timeFrom,
            final Date timeTo,
            final boolean dynamic) {
        // The module and subscriber IDs go to PoolEvent, and the third base argument is always -1
        // from this constructor.
        super(moduleId, subscriberId, -1);
        this.type = type;
        this.subscriberType = subscriberType;
        this.subscriberTitle = subscriberTitle;
        this.ipResourceId = ipResourceId;
        this.subscriptionId = subscriptionId;
        this.addressFrom = addressFrom;
        this.addressTo = addressTo;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.dynamic = dynamic;
    }

    public short getType() {
        return type;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public byte[] getAddressFrom() {
        return addressFrom;
    }

    public void setAddressFrom(byte[] addressFrom) {
        this.addressFrom = addressFrom;
    }

    public byte[] getAddressTo() {
        return addressTo;
    }

    public void setAddressTo(byte[] addressTo) {
        this.addressTo = addressTo;
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public int getSubscriberType() {
        return subscriberType;
    }

    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public int getIpResourceId() {
        return ipResourceId;
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    public boolean isDynamic() {
        return dynamic;
    }
}
