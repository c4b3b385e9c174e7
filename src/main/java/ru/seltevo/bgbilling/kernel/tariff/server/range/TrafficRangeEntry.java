/*
 * Holds a set of traffic ranges in a small hash map keyed by TrafficRangeKey, and is itself a
 * ReentrantLock that callers can hold while using the map; searchKey is one mutable key instance
 * created together with the entry.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Сущность для хранения учета детализации правил тарификации трафика.
 */
public final class TrafficRangeEntry
    extends ReentrantLock
{
    final Map<TrafficRangeKey, TrafficRange> map;
    final TrafficRangeKey searchKey;
    public volatile boolean delta;

    public TrafficRangeEntry()
    {
        this.map = new HashMap<>(4);
        this.searchKey = new TrafficRangeKey();
    }

    public Set<Map.Entry<TrafficRangeKey, TrafficRange>> entrySet()
    {
        return this.map.entrySet();
    }

    public TrafficRange getTarfficRange(final TrafficRangeKey key)
    {
        return this.map.get(key);
    }
}
