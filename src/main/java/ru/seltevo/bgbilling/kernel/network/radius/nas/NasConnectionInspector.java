/*
 * Runs one background loop per NAS that sends drop (kill) and modify requests and, in one work
 * mode, periodic status checks; subclasses supply the actual requests through sendKillRequest,
 * sendModifyRequest and sendCheckRequest. Callers queue connections with kill and modify. The loop
 * drains the queues, records each sent request in killMap or modifyMap, resends it after a timeout
 * and gives up after a retry limit by notifying listeners. Subclasses report replies through
 * fireModified and fireNotKilled. newInstance builds a subclass by name, init starts the thread,
 * and destroy stops it once pending kills have settled.
 */
package ru.seltevo.bgbilling.kernel.network.radius.nas;

import seltevo.billing.server.processor.dialup.DialUpSessionRealtime;
import seltevo.billing.server.radius.RadiusSetup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.PodNasConnectionInspector;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorCisco;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorCisco36x;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorHuaweiExpert;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorMPD;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorMsRRAS;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorPPPD;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.SNMPNasConnectionInspectorUSRoboticsNetServer;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.ScriptNasConnectionInspector;
import ru.seltevo.bgbilling.kernel.network.radius.inspectors.WiFiConnectionInspector;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.ParameterMap;

/**
 * Сервис проверки состояния канальной сессии
 */
public abstract class NasConnectionInspector {
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Request budget for one loop pass, shared by new kills, new modifies, resends and status
	 * checks; with the 500 ms sleep in onIdle this keeps traffic near 20 requests a second per
	 * NAS.
	 */
	private static final int REQUESTS_IN_BLOCK = 10;
	protected static final int SLEEP = 500;

	/**
	 * Resolves the configured name through wrapInspectorClassName, then calls the public
	 * constructor with parameter types (RadiusSetup, InetAddress, byte[], Map, ParameterMap,
	 * NasConnectionInspector); a missing class or constructor, or a class that is not a subclass,
	 * fails with an exception to the caller.
	 */
	public static NasConnectionInspector newInstance(String className,
													 DefaultServerSetup setup,
													 InetAddress nasIPAddress,
													 byte[] secret,
													 Map<Object, ?> connections,
													 ParameterMap params,
													 NasConnectionInspector old)
			throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Class<? extends NasConnectionInspector> clazz = Class.forName(wrapInspectorClassName(className))
				.asSubclass(NasConnectionInspector.class);
		Constructor<? extends NasConnectionInspector> constr = clazz.getConstructor(
				RadiusSetup.class, InetAddress.class, byte[].class, Map.class, ParameterMap.class, NasConnectionInspector.class);
		return constr.newInstance(setup, nasIPAddress, secret, connections, params, old);
	}

	/**
	 * Maps older processor class names, including their TypeN aliases, to the current inspector
	 * classes, so existing NAS configurations keep loading.
	 */
	private static String wrapInspectorClassName(String clazz) {
		if ("seltevo.billing.server.processor.PoDNASConnectionInspector".equals(clazz))
			return PodNasConnectionInspector.class.getName();
		else if ("seltevo.billing.server.processor.ScriptNASConnectionInspector".equals(clazz))
			return ScriptNasConnectionInspector.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorMPD".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType5".equals(clazz))
			return SNMPNasConnectionInspectorMPD.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorPPPD".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType2".equals(clazz))
			return SNMPNasConnectionInspectorPPPD.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorCisco".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType3".equals(clazz))
			return SNMPNasConnectionInspectorCisco.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorCisco36x".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType1".equals(clazz))
			return SNMPNasConnectionInspectorCisco36x.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorHuaweiExpert".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType4".equals(clazz))
			return SNMPNasConnectionInspectorHuaweiExpert.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorMsRRAS".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType7".equals(clazz))
			return SNMPNasConnectionInspectorMsRRAS.class.getName();
		else if ("seltevo.billing.server.processor.SNMPNASConnectionInspectorUSRoboticsNetServer".equals(clazz)
				|| "seltevo.billing.server.processor.SNMPNASConnectionInspectorType6".equals(clazz))
			return SNMPNasConnectionInspectorUSRoboticsNetServer.class.getName();
		else if ("seltevo.billing.server.processor.WiFiConnectionInspector".equals(clazz))
			return WiFiConnectionInspector.class.getName();
		// Any unmatched name is used unchanged as a fully qualified class name.
		return clazz;
	}

	/**
	 * A copy-on-write set lets listeners be added or removed while notKilled or checkModified
	 * iterate it on the loop thread; adding the same listener twice has no effect.
	 */
	private final CopyOnWriteArraySet<NasConnectionListener> listeners = new CopyOnWriteArraySet<>();

	public void addListener(NasConnectionListener l) {
		listeners.add(l);
	}

	public void removeListener(NasConnectionListener l) {
		listeners.remove(l);
	}

	private final int killRetries;
	private final int killTimout;
	private int modifyRetries;
	private int modifyTimout;
	protected final DefaultServerSetup setup;
	protected final InetAddress nasIPAddress;
	/**
	 * Written by destroy on another thread and read by the loop thread, so it is volatile.
	 */
	private volatile boolean run = true;
	/**
	 * Keyed by NAS port, as fireNotKilled looks connections up by that string; status checks walk
	 * its values.
	 */
	private final Map<String, ? extends NasConnection<?>> connections;
	protected final BlockingQueue<NasConnection<?>> killQueue;
	protected final BlockingQueue<NasConnection<?>> modifyQueue;
	/**
	 * Each value is {time of last send in ms, resends so far, id of the request}; an entry lives
	 * until the connection stops, the reply arrives or the retries run out.
	 */
	private final ConcurrentMap<NasConnection<?>, long[]> killMap = new ConcurrentHashMap<>();
	private final ConcurrentMap<NasConnection<?>, long[]> modifyMap = new ConcurrentHashMap<>();
	protected final Random random = new Random();
	protected Nas<?, ?, ?> nas;
	/**
	 * Status checks run only when dialup.workmode is 2; the iterator, lastCheck and checkSize
	 * carry a round over all connections across several passes.
	 */
	private final boolean check;
	private Iterator<? extends NasConnection<?>> checkIterator;
	private NasConnection<?> lastCheck;
	private int checkSize;
	private int checkSleepTime;

	protected abstract void sendCheckRequest(NasConnection<?> con);

	/**
	 * Returns the id of the sent request, or -1, in which case runImpl does not track the
	 * connection and nothing is retried.
	 */
	protected abstract long sendKillRequest(NasConnection<?> con);

	/**
	 * By default a modify is carried out as a drop; subclasses that can change a session in place
	 * override this.
	 */
	protected long sendModifyRequest(NasConnection<?> con) {
		return sendKillRequest(con);
	}

	protected NasConnectionInspector(DefaultServerSetup setup,
			InetAddress nasIPAddress,
			byte[] secret,
			Map<String, ? extends NasConnection<?>> connections,
			ParameterMap params,
			NasConnectionInspector old) {
		this.setup = setup;
		this.nasIPAddress = nasIPAddress;
		this.connections = connections;
		check = params.getInt("dialup.workmode", 1) == 2;
		checkSleepTime = params.getInt("nas.inspector.sleep_time", 60);
		// The older snmp key serves as the default when the general key is absent.
		killRetries = params.getInt("nas.inspector.kill.max_messages",
				params.getInt("nas.inspector.snmp.kill.max_messages", 5));
		// Both timeouts are configured in seconds and kept in milliseconds; for example the
		// default 10 becomes 10000.
		killTimout = params.getInt("nas.inspector.kill.max_wait", 10) * 1000;
		modifyRetries = params.getInt("nas.inspector.coa.retries", 3);
		modifyTimout = params.getInt("nas.inspector.coa.timeout", 5) * 1000;

		// A replacing inspector takes over the old one's queues, so requests queued but not yet
		// sent are not lost; requests already in flight stay with the old instance.
		if (old != null) {
			killQueue = old.killQueue;
			modifyQueue = old.modifyQueue;
		} else {
			killQueue = new LinkedBlockingQueue<>();
			modifyQueue = new LinkedBlockingQueue<>();
		}

		// Registered for every inspector: turns give-ups into alarms through AlarmSender.
		addListener(new NasConnectionListener() {
			@Override
			public void notKilled(NasConnection<?> con) {
				String key = "radius.dialup.error.session.drop";
				String message = "Не удалось разорвать сессию: " + ((con.session).toString()) + " после " + killRetries + " попыток сброса. Количество попыток сброса настраивается переменной 'nas.inspector.kill.max_messages' конфигурации NASа, интервал между попытками в секундах - 'nas.inspector.sleep_time'.";
				AlarmSender.sendAlarm(
						key,
						10000L,
						"Не удалось разорвать сессию DialUp модуля",
						message);
			}

			@Override
			public void notModified(NasConnection<?> con) {
				String key = "radius.dialup.coa.not.answer";
				long time = System.currentTimeMillis();
				// Skips building the message when AlarmSender reports that no alarm for this key
				// is due yet.
				if (!AlarmSender.needAlarmSend(key, time, 10000L))
					return;

				// Assumes the session of a modified connection is a DialUpSessionRealtime; the
				// message quotes its login, Acct-Session-Id and NAS port.
				DialUpSessionRealtime session = (DialUpSessionRealtime) con.getSession();
				String message = "Не получен ответ на " + modifyRetries + " CoA запросов.\n\n" +
						" Свойства соединения не были изменены. Количество повторых запросов задается переменной 'nas.inspector.coa.retries' конфигурации NASа, интервал в секундах между попытками - 'nas.inspector.coa.timeout'.\n"
						+ "User-Name: " + session.getLoginName() + "; "
						+ "Acct-Session-Id: " + session.getAcctSessionId() + "; "
						+ "Nas-Port: " + session.getNasPort();
				AlarmSender.sendAlarm(new AlarmErrorMessage(key, "Не получены ответы на CoA запросы", message), time);
			}
		});
	}

	/**
	 * Main loop of the thread started by init: first sends, then resends, then status checks, all
	 * drawn from one budget of REQUESTS_IN_BLOCK.
	 */
	protected void runImpl() {
		while (this.run) {
			try {
				long milliseconds = System.currentTimeMillis();
				int packetCount = REQUESTS_IN_BLOCK;

				List<NasConnection<?>> toKill = new ArrayList<>();
				// drainTo takes at most the remaining budget and returns how many it took, so a
				// burst of kills leaves nothing for modifies in this pass.
				packetCount -= killQueue.drainTo(toKill, packetCount);
				for (NasConnection<?> con : toKill) {
					long id = sendKillRequest(con);
					if (id != -1)
						killMap.put(con, new long[]{milliseconds, 0, id});
				}

				List<NasConnection<?>> toModify = new ArrayList<>();
				packetCount -= modifyQueue.drainTo(toModify, packetCount);
				for (NasConnection<?> con : toModify) {
					long id = sendModifyRequest(con);
					if (id != -1)
						modifyMap.put(con, new long[]{milliseconds, 0, id});
				}

				// Resends come after first sends, so they use only the budget left over.
				packetCount = checkKill(milliseconds, packetCount);
				packetCount = checkModified(milliseconds, packetCount);

				// A new round snapshots the map size and starts a fresh iterator once the previous
				// round has finished.
				if (check && packetCount > 0) {
					if (checkIterator == null) {
						checkSize = connections.size();
						checkIterator = connections.values().iterator();
					}
					if (lastCheck == null)
						lastCheck = checkIterator.hasNext() ? checkIterator.next() : null;
					// Checks slow down as the NAS grows: 10000 connections give 10000/100 = 100,
					// log10 = 2, so each connection is checked at most every 2 × 60 s with the
					// default sleep time; below about 3200 connections the factor is 1.
					int multiplier = Math.max(1, (int) Math.round(Math.log10(checkSize / 100)));
					while (lastCheck != null) {
						// A connection is checked only if its last update is older than the
						// interval; checking sets lastUpdate so it will not be picked again in
						// this round.
						if (lastCheck.lastUpdate + multiplier * checkSleepTime * 1000 <= milliseconds) {
							lastCheck.lastUpdate = milliseconds;
							sendCheckRequest(lastCheck);
							if (--packetCount <= 0)
								break;
						}
						lastCheck = checkIterator.hasNext() ? checkIterator.next() : null;
					}
					// A round that runs out of connections clears the iterator so the next pass
					// begins a new one.
					if (lastCheck == null)
						checkIterator = null;
				}
				onIdle();
			} catch (Throwable t) {
				// An exception in a pass is logged and the loop goes on, but that pass skips the
				// sleep in onIdle.
				logger.error(t.getMessage(), t);
			}
		}
		// After destroy, only resends of pending kills go on, until each one is stopped, gives up
		// or is cleared by fireNotKilled; new queued requests are no longer drained.
		do {
			try {
				long milliseconds = System.currentTimeMillis();
				int packetCount = REQUESTS_IN_BLOCK;
				packetCount = checkKill(milliseconds, packetCount);
				onIdle();
			} catch (Throwable t) {
				logger.error(t.getMessage(), t);
			}
		} while (killMap.size() > 0);
		preDestroy();
	}

	protected void onIdle() throws InterruptedException {
		Thread.sleep(SLEEP);
	}

	/**
	 * Walks pending kills: stopped connections are dropped, others wait killTimout and are then
	 * resent. With killRetries 5 and a 10 s timeout the request goes out 5 times in all (resend
	 * counter 0 to 4), and once the fifth send has also timed out the connection is reported
	 * through notKilled and removed.
	 */
	private int checkKill(long milliseconds, int packetCount) {
		Iterator<Map.Entry<NasConnection<?>, long[]>> iter = killMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<NasConnection<?>, long[]> e = iter.next();
			NasConnection<?> con = e.getKey();
			long[] value = e.getValue();
			if (con.getStatus() == NasConnection.Status.stopped) {
				iter.remove();
				continue;
			} else if (milliseconds - value[0] <= killTimout)
				continue;
			else if (value[1] >= killRetries - 1) {
				// The entry is removed whether or not notKilled still found the kill flag set.
				notKilled(con);
				iter.remove();
				continue;
			} else {
				value[0] = milliseconds;
				value[1]++;
				sendKillRequest(con);
				if (--packetCount <= 0)
					break;
			}
		}
		return packetCount;
	}

	/**
	 * Same scheme as checkKill for modify requests with modifyRetries and modifyTimout, except
	 * that listeners are called directly and each resend stores its new id.
	 */
	private int checkModified(long milliseconds, int packetCount) {
		Iterator<Map.Entry<NasConnection<?>, long[]>> iter = modifyMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<NasConnection<?>, long[]> e = iter.next();
			NasConnection<?> con = e.getKey();
			long[] value = e.getValue();
			if (con.getStatus() == NasConnection.Status.stopped) {
				iter.remove();
				continue;
			} else if (milliseconds - value[0] <= modifyTimout)
				continue;
			else if (value[1] >= modifyRetries - 1) {
				for (NasConnectionListener l : listeners)
					l.notModified(con);
				iter.remove();
				continue;
			} else {
				value[0] = milliseconds;
				value[1]++;
				long id = sendModifyRequest(con);
				// Keeping the latest id lets fireModified accept the reply to the most recent send
				// only.
				if (id != -1)
					value[2] = id;
				if (--packetCount <= 0)
					break;
			}
		}
		return packetCount;
	}

	protected final void fireModified(NasConnection<?> con, long id) {
		long[] value = modifyMap.get(con);
		// A reply is accepted only for the id of the latest send; resends reuse the slot and store
		// their new id, and the two-argument remove skips an entry that has since been replaced.
		if (value != null && value[2] == id)
			modifyMap.remove(con, value);
	}

	/**
	 * Lets a subclass report that the NAS refused or could not drop the session on this port; the
	 * pending kill is dropped only if the connection was still marked for kill.
	 */
	protected final void fireNotKilled(String nasPort) {
		NasConnection<?> con = connections.get(nasPort);
		if (con != null) {
			if (notKilled(con)) {
				killMap.remove(con);
			}
		}
	}

	/**
	 * @return true - если соединение несмотря ни на что считается активным
	 */
	private final boolean notKilled(NasConnection<?> con) {
		// Testing and clearing the kill flag under the inspector's lock keeps the two steps
		// together against other calls of this method.
		synchronized (this) {
			if (con.isKill()) {
				con.notKill();
				for (NasConnectionListener l : listeners)
					l.notKilled(con);
				return true;
			}
			return false;
		}
	}

	/**
	 * Only queues the connection; the loop thread sends the request on a later pass.
	 */
	public void kill(NasConnection<?> con) {
		killQueue.add(con);
	}

	public void modify(NasConnection<?> con) {
		modifyQueue.add(con);
	}

	/**
	 * Must be called once per instance; it stores the NAS before starting the thread that runs
	 * runImpl, whose name carries the class and the NAS identifier.
	 */
	protected void init(final Nas<?, ?, ?> nas) {
		this.nas = nas;
		new Thread("nas-con-insp-" + getClass().getSimpleName() + "-" + nas.getNasIdentifier()) {
			@Override
			public void run() {
				runImpl();
			}
		}.start();
	}

	public InetAddress getHost() {
		return nasIPAddress;
	}

	/**
	 * Only signals the loop; the thread exits after pending kills settle and preDestroy has run.
	 */
	public final void destroy() {
		run = false;
	}

	/**
	 * Действия перед завершением обработки.
	 */
	protected void preDestroy() {
		// Clears the listeners after the last pass, so no alarm is raised from this inspector once
		// it has stopped.
		listeners.clear();
	}
}
