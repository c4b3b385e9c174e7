/*
 * A queue event asking that a subscriber be bound to an IP resource. It carries the subscriber's
 * type, ID and title, the category IDs, the resource ID, the start time, a connection ID and a raw
 * address. The public constructor passes the publisher and subscriber ID to PoolQueueEvent and
 * keeps the rest in its own fields. Only the address can be replaced after construction, through
 * setAddress.
 */
package ru.seltevo.oss.systems.inventory.resource.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;
import ru.seltevo.bgbilling.kernel.event.common.PoolQueueEvent;

/**
 * Заготовка события для постинга в очередь.
 */
@XmlRootElement
public class IpResourceSubscribeEvent extends PoolQueueEvent {

    /**
     * The type and title are written under the short attribute names sbsType and sbsTitle, so
     * readers of the XML must use those names.
     */
    @XmlAttribute(name = "sbsType")
    private final int subscriberType;

    @XmlAttribute(name = "sbsTitle")
    private final String subscriberTitle;

    /**
     * The set is kept by reference, not copied, so later changes by the caller show through
     * getCategorieIds.
     */
    @XmlAttribute
    private final Set<Integer> categorieIds;

    @XmlAttribute
    private final int ipResourceId;

    @XmlAttribute
    private final Date timeFrom;

    @XmlAttribute
    private final long connectionId;

    /**
     * Unlike the other fields this one is not final, so the address can be set after construction;
     * the array is stored and returned without copying.
     */
    @XmlAttribute
    private byte[] address;

    /**
     * Конструктор для десериализации.
     */
    protected IpResourceSubscribeEvent() {
        // A null publisher and -1 IDs leave the base fields empty until deserialization fills
        // them.
        super(null, -1, -1);

        this.subscriberType = -1;
        this.subscriberTitle = null;
        this.categorieIds = null;
        this.ipResourceId = -1;
        this.timeFrom = null;
        this.connectionId = -1;
        this.address = null;
    }

    public IpResourceSubscribeEvent(
            final PoolEventPublisher<IpResourceUnsubscribeEvent> publisher,
            final int subscriberType,
            final int subscriberId,
            final String subscriberTitle,
            final Set<Integer> categorieIds,
            final int ipResourceId,
            final Date timeFrom,
            final long connectionId,
            final byte[] address) {
        // The subscriber ID becomes the base event's second argument; the third argument is always
        // -1 here.
        super(publisher, subscriberId, -1);

        this.subscriberType = subscriberType;
        this.subscriberTitle = subscriberTitle;

        this.categorieIds = categorieIds;
        this.ipResourceId = ipResourceId;

        this.timeFrom = timeFrom;
        this.connectionId = connectionId;
        this.address = address;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(final byte[] address) {
        this.address = address;
    }

    public int getSubscriberType() {
        return subscriberType;
    }

    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public Set<Integer> getCategorieIds() {
        return categorieIds;
    }

    public int getIpResourceId() {
        return ipResourceId;
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    public long getConnectionId() {
        return connectionId;
    }
}
