/*
 * Counts rejected RADIUS requests for each key built from chosen attribute values, and bans a key
 * once its rejects reach a limit. reject feeds a per-key FrequencyCounter, which is created on the
 * first reject. When the count reaches maxRejectCount, reject stores an expiry time in banMap and
 * drops the counter. isBanned compares that expiry with the time it is given. Both methods do
 * nothing while the working flag is false, which is the case after bad settings or after shutdown.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.util.FrequencyCounter;
import ru.seltevo.common.util.TimeoutMap;
import ru.seltevo.common.worker.WorkerThreadFactory;

public class RadiusBan {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Static, so the maps of every RadiusBan instance share these four threads.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newScheduledThreadPool(4, new WorkerThreadFactory("rad-ban-service", null, null));

    private final TimeoutMap<String, FrequencyCounter> frequencyCounterMap = new TimeoutMap<>(SCHEDULED_EXECUTOR_SERVICE, 180, 30, TimeUnit.SECONDS);
    private volatile boolean working = true;
    private final TimeoutMap<String, Long> banMap = new TimeoutMap<>(SCHEDULED_EXECUTOR_SERVICE, 180, 30, TimeUnit.SECONDS);
    private List<RadiusAttributeInfo<?>> keyAttributes = new ArrayList<>();

    private final long period;
    private final Set<Integer> accessCodes;
    private final long maxRejectCount;
    private final long banTime;

    /**
     * period and banTime are converted to milliseconds with timeUnit; for example, SECONDS with
     * banTime 60 gives 60000.
     */
    public RadiusBan(TimeUnit timeUnit, long period, long maxRejectCount, List<String> keyAttributes, Set<Integer> accessCodes, long banTime) {
        this.period = timeUnit.toMillis(period);
        this.maxRejectCount = maxRejectCount;
        this.accessCodes = accessCodes;
        this.banTime = timeUnit.toMillis(banTime);

        // An unknown attribute name turns the ban off and stops setup, so a key built from only
        // some of the attributes is never used.
        for (String attrName : keyAttributes) {
            RadiusAttributeInfo<?> attr = RadiusDictionary.findAttributeInfo(attrName);
            if(attr == null) {
                logger.error("RadiusBan init attr "+attrName+" notfound!");
                working = false;
                return;
            }
            this.keyAttributes.add(attr);
        }

        // This checks the raw period argument but the converted banTime, so a ban shorter than
        // 1000 ms, such as 500 MILLISECONDS, turns banning off.
        if(period <= 0 || maxRejectCount <= 0 || this.banTime <= 999) {
            working = false;
        }
    }

    /**
     * Joins the string value of each key attribute, or "null" when the attribute is absent, each
     * followed by a space; with two attributes and only the first present as u1, the key is "u1
     * null ".
     */
    private String getKey(final RadiusPacket packet) {
        StringBuilder key = new StringBuilder(30);
        for (RadiusAttributeInfo<?> attr : keyAttributes) {
            RadiusAttribute<?> attrValue = packet.getAttribute(attr.vendor, attr.type);
            if(attrValue!=null) {
                key.append(attrValue.toString());
            } else {
                key.append("null");
            }
            key.append(" ");
        }

        return key.toString();
    }

    public boolean isBanned(final RadiusPacket packet, long time) {
        if(!working) {
            return false;
        }

        String key = getKey(packet);

        Long expire = banMap.get(key);
        if (expire != null) {
            // A banned key is let through from the first call at or after its expiry, and that
            // call also removes the stale entry.
            if (time < expire) {
                return true;
            } else {
                banMap.remove(key);
            }
        }

        return false;
    }

    public void reject(final RadiusPacket packet, int accessCode, long time) {
        // A -1 in accessCodes matches every access code.
        if(working && (accessCodes.contains(accessCode) || accessCodes.contains(-1))) {
            String key = getKey(packet);

            FrequencyCounter counter = frequencyCounterMap.get(key);

            if (counter == null) {
                FrequencyCounter newCounter = new FrequencyCounter(period, TimeUnit.MILLISECONDS);
                // putIfAbsent returns the counter another thread stored first, if there is one, so
                // concurrent rejects for one key share one counter.
                counter = frequencyCounterMap.putIfAbsent(key, newCounter, period);
                if (counter == null) {
                    counter = newCounter;
                }
            }

            long count = counter.addAndGet(time, 1);
            // With maxRejectCount 3, the reject whose addAndGet returns 3 bans the key until time
            // + banTime; removing the counter makes counting start from zero after the ban.
            if (count >= maxRejectCount) {
                logger.info("Add to ban: "+key);
                long expire = time + banTime;
                banMap.put(key, expire, expire);
                frequencyCounterMap.remove(key);
            }
        }
    }

    public void shutdown() {
        // Clearing the flag first turns isBanned and reject into no-ops before the maps are
        // emptied.
        working = false;

        frequencyCounterMap.shutdown();
        frequencyCounterMap.clear();

        banMap.shutdown();
        banMap.clear();
    }
}
