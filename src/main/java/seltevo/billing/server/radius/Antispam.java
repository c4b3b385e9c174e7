/*
 * Counts rejected RADIUS requests per key built from configured attributes, and bans a key once it
 * gathers rejectCount rejects within the counting window; needBan then answers true until banTime
 * has passed. One instance lives in a static field, and initAntispam shuts the previous one down
 * before replacing it. The instance's own thread wakes every minute to drop expired bans and
 * counters that read zero. If no key attributes are configured, or a name is unknown, the instance
 * stays disabled, its thread never starts, and addReject and needBan do nothing.
 */
package seltevo.billing.server.radius;

import seltevo.billing.server.util.RequestCounter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusDictionary;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.StopableThread;
import ru.seltevo.common.Utils;

/**
 * Антиспам для авторизаций.
 */
public class Antispam extends StopableThread {

	private static final Logger log = LogManager.getLogger();

	private static Antispam antispam = null;

	// период очистки устаревших банов и счетчиков, мс
	private static final int REVISE_PERIOD = 60000;

	public static void initAntispam(ParameterMap setup) {
		if (antispam != null)
			antispam.shutdown();

		antispam = new Antispam(setup);
	}

	public static Antispam getAntispam() {
		return antispam;
	}

	private boolean antispamEnable = false;

	private List<RadiusAttributeInfo<?>> keyAttributes = new ArrayList<RadiusAttributeInfo<?>>();

	private int rejectCount = 10;

	private long rejectPerTime = 1000 * 60 * 2;

	private long banTime = 1000 * 60 * 10;

	private Map<String, RequestCounter> rejectCounters = new ConcurrentHashMap<String, RequestCounter>();

	private Map<String, Long> banStartTimes = new ConcurrentHashMap<String, Long>();

	private Antispam(ParameterMap setup) {
		String prefix = "antispam.";

		List<String> keyAttributes = Utils.toList(setup.get(prefix + "key.attributes", null));
		if (keyAttributes.size() == 0)
			return;

		for (String attrName : keyAttributes) {
			// "User-Name", "Calling-Station-ID"
			RadiusAttributeInfo<?> attr = RadiusDictionary.findAttributeInfo(attrName);
			if (attr == null) {
				log.error("Antispam init attr " + attrName + " notfound!");
				// One unknown name stops setup, leaving antispam disabled even though earlier
				// attributes stay in the list.
				return;
			}
			this.keyAttributes.add(attr);
		}

		rejectCount = setup.getInt(prefix + "reject.count", rejectCount);
		// Durations are configured in seconds and stored in milliseconds, with defaults of 120 s
		// and 600 s: reject.per.time=30 gives 30000.
		rejectPerTime = setup.getLong(prefix + "reject.per.time", rejectPerTime / 1000) * 1000;
		banTime = setup.getLong(prefix + "ban.time", banTime / 1000) * 1000;

		antispamEnable = true;

		start();

		log.info("Antispam started. Reject count " + rejectCount + " per " + (rejectPerTime / 1000) + " sec. ban on " + (banTime / 1000) + " sec.");
	}

	public void addReject(ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket request) {
		if (!antispamEnable)
			return;

		String key = getKey(request);

		RequestCounter counter = rejectCounters.get(key);
		if (counter == null) {
			// The counter is given the window in whole seconds, 120 by default.
			counter = new RequestCounter((int) (rejectPerTime / 1000));
			rejectCounters.put(key, counter);
		}

		counter.addRequestCount();

		// On reaching the threshold the key moves into the ban map and its counter is dropped, so
		// a later reject starts a fresh count.
		if (counter.getCount() >= rejectCount) {
			log.info("Add to ban: " + key);
			banStartTimes.put(key, System.currentTimeMillis());
			rejectCounters.remove(key);
		}
	}

	public boolean needBan(ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket request) {
		if (!antispamEnable)
			return false;

		long now = System.currentTimeMillis();

		String key = getKey(request);
		Long banStart = banStartTimes.get(key);

		// Expiry is decided by time here, even before the cleanup thread removes the entry: with
		// banTime 600000, a ban started 599999 ms ago still holds and one started 600001 ms ago
		// does not.
		return banStart != null && (now - banStart) < banTime;
	}

	private String getKey(ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket packet) {
		StringBuilder key = new StringBuilder(20);

		// Joins attribute values in configured order with '/', writing "null" for an absent one,
		// then cuts the trailing slash: a User-Name of user1 and no Calling-Station-ID give
		// "user1/null".
		for (RadiusAttributeInfo<?> attr : keyAttributes) {
			ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute<?> attrValue = packet.getAttribute(attr.vendor,
					attr.type);
			if (attrValue != null)
				key.append(attrValue.toString());
			else
				key.append("null");

			key.append('/');
		}

		if (key.length() > 0)
			key.setLength(key.length() - 1);

		return key.toString();
	}

	@Override
	public void run() {
		while (working) {
			try {
				long now = System.currentTimeMillis();

				Set<String> keysForRemove = new HashSet<String>();
				// Expired keys are gathered first and then removed in one removeAll, rather than
				// removed during the iteration.
				for (Map.Entry<String, Long> me : banStartTimes.entrySet()) {
					long banStart = me.getValue();
					if (now - banStart > banTime) {
						keysForRemove.add(me.getKey());
					}
				}

				banStartTimes.keySet().removeAll(keysForRemove);

				keysForRemove.clear();

				for (Map.Entry<String, RequestCounter> me : rejectCounters.entrySet()) {
					// Counters whose getCount is zero are removed so the map does not keep idle
					// keys.
					if (me.getValue().getCount() == 0)
						keysForRemove.add(me.getKey());
				}

				rejectCounters.keySet().removeAll(keysForRemove);

                if (log.isDebugEnabled()) {
					log.debug("Antispam ban size: " + banStartTimes.size() + "; reject stat size: " + rejectCounters.size());
                }
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Sleep interruptions are ignored, and the loop checks the inherited working flag
				// before each pass.
				sleep(REVISE_PERIOD);
			} catch (Exception e) {}
		}
	}

	public int getBanCount() {
		return banStartTimes.size();
	}

	public Collection<String> getBanList() {
		// Returns the map's live key view, so removing a key through it also lifts that ban.
		return banStartTimes.keySet();
	}

	public boolean removeBan(String key) {
		// True only when the key was banned.
		return banStartTimes.remove(key) != null;
	}
}
