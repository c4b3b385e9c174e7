/*
 * Carries the state of one traffic range counter for a contract as a pool event: tree node, range
 * key, counter, amount, delta and maximum. Values are fixed at construction and exposed through
 * getters, and JAXB serializes them as XML attributes, the state fields under the short names cnt,
 * a, d and m.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.EventType;
import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;
import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;

/**
 * Событие состояния правила тарификации трафика.
 */
@XmlRootElement
@EventType(noLocal = true)
public final class TrafficRangeEvent
    extends PoolEvent
{
    @XmlAttribute
    private final long treeNodeId;
    @XmlAttribute
    private final long key;

    // state
    @XmlAttribute(name = "cnt")
    private final int counter;
    @XmlAttribute(name = "a")
    private final long amount;
    @XmlAttribute(name = "d")
    private final long delta;
    @XmlAttribute(name = "m")
    private final long maxAmount;

    /**
     * No-argument constructor for JAXB unmarshalling; every field starts at -1 until the binder
     * sets the attributes.
     */
    protected TrafficRangeEvent()
    {
        this.treeNodeId = -1L;
        this.key = -1L;

        this.counter = -1;
        this.amount = -1L;
        this.delta = -1L;
        this.maxAmount = -1L;
    }

    public TrafficRangeEvent(final PoolEventPublisher<?> publisher, final int contractId, final TrafficRangeKey key,
            final int counter, final long amount, final long delta, final long maxAmount)
    {
        super(publisher, contractId, 0);

        // The key object is split into its two long parts so they serialize as plain attributes.
        this.treeNodeId = key.treeNodeId;
        this.key = key.key;

        this.counter = counter;
        this.amount = amount;
        this.delta = delta;
        this.maxAmount = maxAmount;
    }

    public long getTreeNodeId()
    {
        return this.treeNodeId;
    }

    public long getKey()
    {
        return this.key;
    }

    public int getCounter()
    {
        return this.counter;
    }

    public long getAmount()
    {
        return this.amount;
    }

    public long getDelta()
    {
        return this.delta;
    }

    public long getMaxAmount()
    {
        return this.maxAmount;
    }

    @Override
    protected void toString(final StringBuilder sb)
    {
        // Appends the state as counter/delta/amount/maxAmount, e.g. "; value: 5/250/1250/-1".
        sb.append("; value: ")
            .append(this.counter).append('/')
            .append(this.delta).append('/')
            .append(this.amount).append('/')
            .append(this.maxAmount);
    }
}
