/*
 * Abstract base that answers RADIUS access and accounting requests for one billing module. It
 * finds the NAS for a packet from its attributes or source address, then runs the NAS script's
 * pre- and post-processing hooks around the subclass's own work. Multi-round access dialogues are
 * kept in a concurrent map keyed by the State attribute, and a scheduled cleaner removes expired
 * entries. Packets can also be fanned out through the NAS at a point chosen by the forward flags.
 * Those flags come from module setup, fall back to the global setup, and are re-read together with
 * the NAS list when a configuration event arrives.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.radius.Antispam;
import seltevo.billing.server.util.RequestCounter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ModuleConfigModifiedEvent;
import ru.seltevo.bgbilling.kernel.network.processor.Processor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute.RadiusAttributeString;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession.State;
import ru.seltevo.bgbilling.kernel.network.radius.eap.EAPTLSAuthenticator;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection.Status;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import ru.seltevo.bgbilling.modules.call.server.event.NasListModifiedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.SetupParam;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.jmx.MBeanAttribute;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * @param <C> тип соединения
 * @param <N> тип сетевого оборудования
 * @param <P> тип параметров сессии
 */
public abstract class RadiusProcessor<C extends NasConnection<?>, N extends Nas<C, ?, ?>, P> extends Processor {
	private final static Logger logger = LogManager.getLogger();

	public final RequestCounter accountingStartCounter = new RequestCounter(60);
	public final RequestCounter accountingStopCounter = new RequestCounter(60);
	public final RequestCounter accountingUpdateCounter = new RequestCounter(60);
	public final RequestCounter authenticationAcceptCounter = new RequestCounter(60);
	public final RequestCounter authenticationRejectCounter = new RequestCounter(60);
	public final RequestCounter authenticationIgnoreCount = new RequestCounter(60);
	public final RequestCounter accountingIgnoreCount = new RequestCounter(60);	
	public final RequestCounter accountingUpdateIgnoreCount = new RequestCounter(60);
	public final RequestCounter antispamIgnoreCount = new RequestCounter(60);

	/**
	 * Holds access sessions between rounds, keyed by State so that lookup compares byte content.
	 * Entries are added only in accessRequest and removed only by RadiusSessionCleaner. A
	 * concurrent map is used because the cleaner runs on the scheduler thread while request
	 * workers read and insert.
	 */
	private final Map<State, RadiusSession<N, P>> sessionMap = new ConcurrentHashMap<State, RadiusSession<N, P>>();	

	/**
	 * Removes every session whose killTime has passed. It runs every 105 s, so a session whose 8 s
	 * lifetime ended just after a pass can stay findable by its State for up to about 105 s more.
	 */
	class RadiusSessionCleaner implements Runnable {
		@Override
		public void run() {
			BGNestedContext.push("radius");
			try {
				// One timestamp is taken for the whole pass, so every entry is judged against the
				// same moment.
				long time = System.currentTimeMillis();
				for (Iterator<Entry<State, RadiusSession<N, P>>> i = sessionMap.entrySet().iterator(); i.hasNext();) {
					if (time > i.next().getValue().killTime) {
						// Removing through the iterator is allowed on a ConcurrentHashMap even
						// while other threads put entries.
						i.remove();
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug( "After clean old rad sessions: " + sessionMap.size());
				}
			} finally {
				BGNestedContext.pop();
			}
		}
	}

	protected final Setup setup;
	protected final String module;

	protected final NasList<C, N> nasList;

	/**
	 * These are volatile because initOptions can rewrite them from an event thread while request
	 * workers are reading them.
	 */
	protected volatile boolean forwardAfterPreprocess;
	protected volatile boolean forwardAfterProcess;
	protected volatile boolean forwardAccessRequest;
	protected volatile boolean forwardAccessAnswer;
	protected volatile boolean forwardAccountingResponse;

	/**
	 * Returning false from processConnection stops the whole walk over every NAS, not just the
	 * current one.
	 */
	public interface ConnectionIterator<C extends NasConnection<?>, N extends Nas<C, ?, ?>> {
		public boolean processConnection(N  nas, C connection);
	}

	/** @deprecated use {@link #RadiusProcessor(Setup, String, int, NasList, boolean, boolean)} */
	@Deprecated
	public RadiusProcessor(final Setup setup, final String module, final int mid, final NasList<C, N> nasList) throws BGException {
		// Keeps the old behaviour: the NAS list is loaded now and reloaded on events.
		this(setup, module, mid, nasList, true, true);
	}

	/**
	 * @param loadNasList надо ли перегружать список сетевого оборудования во время инициализации
	 * @param linkReload надо ли перегружать список сетевого оборудования при получении событий {@link ModuleConfigModifiedEvent} или {@link NasListModifiedEvent}
	 */
	public RadiusProcessor(final Setup setup, final String module, final int moduleId, final NasList<C, N> nasList, boolean loadNasList, boolean linkReload) throws BGException {
		super(SetupParam.getApplicationId(setup), setup, moduleId);

		this.setup = setup;
		this.module = module;
		this.nasList = nasList;

		// EAP-TLS is initialised before the NAS list is loaded, so it is ready before any NAS can
		// be resolved.
		EAPTLSAuthenticator.init(setup);

		if(loadNasList) {
			// When loadNasList is false, the list is not loaded here; it gets loaded only by a
			// later event or an explicit reloadNasList call.
			reloadNasList();
		}

		// The first clean runs 105 s after construction and then every 105 s. No handle is kept,
		// so the task cannot be cancelled from this class.
		setup.getScheduledExecutorService().scheduleAtFixedRate(new RadiusSessionCleaner(), 105, 105, TimeUnit.SECONDS);

		if(linkReload) {
			EventProcessor.getInstance().addListener(new EventListener<ModuleConfigModifiedEvent>(){
				@Override
				public void notify(ModuleConfigModifiedEvent e, EventListenerContext ctx) {
					// A ModuleConfigModifiedEvent with module id 0 also triggers the reload. The
					// order is configuration first, then the NAS list, then the subclass hook.
					if(e.getModuleId() == 0 || e.getModuleId() == moduleId) {
						reloadConfig();
						reloadNasList();
						afterNasListReload();
					}
				}
			}, ModuleConfigModifiedEvent.class);

			EventProcessor.getInstance().addListener(new EventListener<NasListModifiedEvent>(){
				@Override
				public void notify(NasListModifiedEvent e, EventListenerContext ctx) {
					// This event only reloads the NAS list and does not re-read the forward flags.
					if(e.getModuleId() == moduleId) {
						reloadNasList();
						afterNasListReload();
					}
				}
			}, NasListModifiedEvent.class, moduleId, null);
		}

		// The forward flags stay false until this call, which is the last step of construction.
		initOptions(setup, moduleId);
	}

	/**
	 * For each key the module setup value wins, then the global setup value, then false. For
	 * example, with radius.forward.after.process=1 set only globally and no module value,
	 * forwardAfterProcess becomes true.
	 */
	private void initOptions(Setup setup, int moduleId) {
		ParameterMap moduleSetup = setup.getModuleSetup(moduleId);

        if( moduleSetup != null ){
			forwardAfterPreprocess = moduleSetup.getBoolean("radius.forward.after.preprocess", setup.getBoolean("radius.forward.after.preprocess", false));
			forwardAfterProcess = moduleSetup.getBoolean("radius.forward.after.process", setup.getBoolean("radius.forward.after.process", false));
			forwardAccessRequest = moduleSetup.getBoolean("radius.forward.access.request", setup.getBoolean("radius.forward.access.request", false));
			forwardAccessAnswer = moduleSetup.getBoolean("radius.forward.access.answer", setup.getBoolean("radius.forward.access.answer", false));
			forwardAccountingResponse = moduleSetup.getBoolean("radius.forward.accounting.response", setup.getBoolean("radius.forward.accounting.response", false));
        } else {
        	forwardAfterPreprocess = setup.getBoolean("radius.forward.after.preprocess", false);
    		forwardAfterProcess = setup.getBoolean("radius.forward.after.process", false);
    		forwardAccessRequest = setup.getBoolean("radius.forward.access.request", false);
    		forwardAccessAnswer = setup.getBoolean("radius.forward.access.answer", false);
    		forwardAccountingResponse = setup.getBoolean("radius.forward.accounting.response", false);
        }
		// Antispam gets the module setup layered over the global one when a module setup exists,
		// otherwise only the global one.
		Antispam.initAntispam(moduleSetup != null ? setup.inherit(moduleSetup) : setup);
		
		logger.info(String.format(
			"forwardAfterPreprocess = %s \n"
				+"forwardAfterProcess = %s \n"
				+" forwardAccessRequest = %s \n"
				+"forwardAccessAnswer = %s \n"
				+" forwardAccountingResponse = %s", forwardAfterPreprocess, forwardAfterProcess, forwardAccessRequest, forwardAccessAnswer, forwardAccountingResponse));
	}

	/**
	 * The reload goes through the static Setup.getSetup(), while initOptions then reads the setup
	 * field that was passed to the constructor.
	 */
	protected void reloadConfig() {
		BGNestedContext.push("processor");
		try {
			logger.info("Reloading config");
			Setup.getSetup().reloadConfig(moduleId);
			initOptions(setup, moduleId);
		} finally {
			BGNestedContext.pop();
		}
	}

	/**
	 * The pooled connection is closed in finally even when nasList.load throws. The list is given
	 * this processor so it can build NAS objects that refer back to it.
	 */
	protected void reloadNasList() {
		BGNestedContext.push("processor");
		try {
			logger.info("Reloading nas list");
			Connection con = setup.getDBConnectionFromPool();
			try {
				nasList.load(setup, this, con, moduleId);
			} finally {
				ServerUtils.closeConnection(con);
			}
		} finally {
			BGNestedContext.pop();
		}
	}

	/**
	 * Empty hook for subclasses. It is called after each event-driven reload, not after the NAS
	 * list load in the constructor.
	 */
	protected void afterNasListReload() {
	}

	protected N getNas(SocketAddress clientAddress, RadiusPacket packet) {
		N nas = null;
		// NAS-Identifier
		RadiusAttributeString nasIdentifier = (RadiusAttributeString)packet.getAttribute(-1, 32);
		if( nasIdentifier != null ){
			nas = nasList.get(nasIdentifier.getValue());
		}
		if(nas == null) {
			// NAS-IP-Address
			RadiusAttribute<?> nasIP = packet.getAttribute(-1, 4);
			if(nasIP != null) {
				try {
					// InetAddress.getByAddress throws UnknownHostException when the data is not 4
					// or 16 bytes long; the error is logged and the lookup moves on to the next
					// step.
					nas = nasList.get(InetAddress.getByAddress(nasIP.getDataAsByteArray()));
				} catch (UnknownHostException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if(nas == null) {
			// NAS-IPv6-Address
			RadiusAttribute<?> nasIP = packet.getAttribute(-1, 95);
			if(nasIP != null) {
				try {
					nas = nasList.get(InetAddress.getByAddress(nasIP.getDataAsByteArray()));
				} catch (UnknownHostException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if(nas == null) {
			// Only an InetSocketAddress carries an IP address; any other SocketAddress type leaves
			// nas null.
			if( clientAddress instanceof InetSocketAddress address ){
				nas = nasList.get(address.getAddress());
			}
		}
		return nas;
	}

	public NasList<C, N> getNasList() {
		return nasList;
	}

	public final Iterable<C> connections() {
		return nasList.connections();
	}

	public abstract String executeCommand(String cmd, String data);

	public void processConnections(ConnectionIterator<C, N> iterator) {
		// The labelled break leaves both loops at once as soon as the iterator returns false.
		out:
			for (N nas : nasList.nases()) {
				for (C con : nas.connections()) {
					if (!iterator.processConnection(nas, con)) {
						break out;
					}
				}
			}
	}

	/**
	 * Each of the four hooks below runs the matching script of the NAS, passing the master and
	 * slave connections of the set and this processor's setup.
	 */
	protected void preprocessAccessRequest(final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) {
		nas.getScript().preprocessAccessRequest.processRequest(request, response, connectionSet.getConnection(), connectionSet.getSlaveConnection(), setup);
	}

	protected void preprocessAccountingRequest(final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) {
		nas.getScript().preprocessAccountingRequest.processRequest(request, response, connectionSet.getConnection(), connectionSet.getSlaveConnection(), setup);
	}

	protected void postprocessAccessRequest(final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) {
		nas.getScript().postprocessAccessRequest.processRequest(request, response, connectionSet.getConnection(), connectionSet.getSlaveConnection(), setup);
	}

	protected void postprocessAccountingRequest(final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) {
		nas.getScript().postprocessAccountingRequest.processRequest(request, response, connectionSet.getConnection(), connectionSet.getSlaveConnection(), setup);
	}

	/**
	 * The returned record id is what addToLog later uses to attach the response to the same log
	 * entry.
	 */
	protected int insertToLog(Date date, RadiusPacket packet) {
		return RadiusUtils.insertToLog(setup, moduleId, packet, date);
	}

	protected void addToLog(Date date, RadiusPacket packet, int recordId) {
		RadiusUtils.addToLog(setup, moduleId, packet, date, recordId);
	}

	/**
	 * Steps run in this order: preprocess script, log the request, find or create the session,
	 * subclass processing, echo State, optional forwarding, postprocess script, then log the
	 * response under the same record id.
	 */
	public void accessRequest(final RadiusListenerWorker<N> req, final N nas, int logRecordId, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) throws BGException {
		preprocessAccessRequest(nas, request, response, connectionSet);

		// State
		RadiusAttribute<byte[]> stateAttribute = request.getAttribute(-1, 24);
		// Without a State attribute this is treated as a first round, and state stays null.
		State state = stateAttribute != null ? new State(stateAttribute.getDataAsByteArray()) : null;

		Date date = new Date();

		// A logRecordId of zero or less means the caller has not logged the request yet, so it is
		// logged here and the new id is used from then on.
		if(logRecordId <= 0) {
			logRecordId = insertToLog(date, request);
		}

		RadiusSession<N, P> radiusSession = getRadiusSession(request, state);
		if(radiusSession == null) {
			logger.debug("Create new radius session.");
			radiusSession = newRadiusSession(connectionSet.getConnection(), nas, request, state);
			// A session lives 8 s after each round. For example, a round handled at t=100.000 s
			// sets killTime to 108.000 s, and a follow-up round refreshes it the same way.
			radiusSession.killTime = System.currentTimeMillis() + 8 * 1000;
			if(radiusSession.stateAttribute != null) {
				// The key is built from the session's own State bytes, not the request's, because
				// those bytes are what the client will send back in the next round.
				sessionMap.put(new State(radiusSession.stateAttribute), radiusSession);
			}
		} else {
			radiusSession.killTime = System.currentTimeMillis() + 8 * 1000;
		}
		req.radiusSession = radiusSession;

		accessRequestImpl(req, nas, request, response, date, radiusSession, logRecordId, connectionSet);

		// The State is echoed in the response so the client returns it and getRadiusSession can
		// find this session again.
		if(radiusSession.stateAttribute != null) {
			response.setAttribute(new RadiusAttribute<>(-1, 24, ByteBuffer.wrap(radiusSession.stateAttribute)));
		}

		// Access packets are forwarded only in after-process mode; the preprocess and default
		// modes used for accounting do not apply to them.
		if(forwardAfterProcess && forwardAccessRequest) {
			if(logger.isDebugEnabled()) {
				logger.debug("Forward access request after processing. Packet: "+request.toString());
			}
			nas.fanoutPacket(req, request);
		}

		if(forwardAfterProcess && forwardAccessAnswer) {
			if(logger.isDebugEnabled()) {
				logger.debug("Forward access answer after processing. Packet: "+response.toString());
			}
			nas.fanoutPacket(req, response);
		}

		// The postprocess script runs after any forwarding and before the response is logged.
		postprocessAccessRequest(nas, request, response, connectionSet);

		addToLog(date, response, logRecordId);
	}

	/**
	 * By default this delegates to the session, which calls back into this processor's
	 * authentication.
	 */
	protected void accessRequestImpl(final RadiusListenerWorker<N> req, final N nas, final RadiusPacket request, final RadiusPacket response, final Date date, final RadiusSession<N, P> radiusSession, final int logRecordId, final ConnectionSet connectionSet) {
		radiusSession.accessRequest(this, req, nas, request, response, connectionSet, logRecordId);
	}

	/**
	 * Returns null when there is no State or when the State is unknown or already cleaned. On a
	 * match, a request that lacks User-Name gets a clone of the session's User-Name attribute, so
	 * later steps see the user from the first round.
	 */
	private RadiusSession<N, P> getRadiusSession(RadiusPacket request, final State state) {
		RadiusSession<N, P> session = null;
		if(state != null) {
			session = sessionMap.get(state);
			if(session != null) {
				// User-Name
				RadiusAttribute<String> uName = request.getAttribute(-1, 1);
				if(uName == null) {
					request.setAttribute(session.userNameAttribute.clone());
				}
			}
		}
		return session;
	}

	protected abstract RadiusSession<N, P> newRadiusSession(Connection connection, N nas, RadiusPacket request, State state);

	/**
	 * The request is fanned out exactly once. With neither flag set it goes before preprocessing.
	 * With only forwardAfterPreprocess set it goes after preprocessing. With forwardAfterProcess
	 * set it goes after accounting, followed by the response when forwardAccountingResponse is
	 * set.
	 */
	public C accountingRequest(RadiusListenerWorker<N> req, final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, Date time) {
		if(!forwardAfterProcess && !forwardAfterPreprocess) {
			nas.fanoutPacket(req, request);
		}

		preprocessAccountingRequest(nas, request, response, connectionSet);
		// A skipped packet gets no accounting and no postprocess, and null is returned. In the
		// no-flag mode it has already been forwarded; in the other modes it is not forwarded.
		if(req.isSkip()) {
			logger.info("Skip flag is true. Skip packet");
			return null;
		}

		if(!forwardAfterProcess && forwardAfterPreprocess) {
			nas.fanoutPacket(req, request);
		}

		C result = accounting(req, nas, request, response, connectionSet, time);

		if(forwardAfterProcess) {
			nas.fanoutPacket(req, request);
		}

		if(forwardAfterProcess && forwardAccountingResponse) {
			logger.info("Add accounting response packet to queue for forwarding");
			nas.fanoutPacket(req, response);
		}

		postprocessAccountingRequest(nas, request, response, connectionSet);

		return result;
	}

	/**
	 * @return значение атрибута BG-Error-Code или 0 если всё хорошо
	 */
	protected abstract int authentication(final RadiusListenerWorker<?> req, final N nas, final RadiusSession<N, P> radiusSession, final RadiusPacket request, final RadiusPacket response, ConnectionSet connectionSet, final int log_record_id);

	protected abstract int authorization(final RadiusListenerWorker<?> req, N nas, RadiusSession<N, P> radiusSession, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int log_record_id, ContractManager contractManager, Contract contract, Object login, String password);

	/**
	 * @param request Radius-пакет.
	 */
	protected C accounting(RadiusListenerWorker<N> req, final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, Date time) {
		C result;
		// Acct-Status-Type
		final int acctStatusType = request.getIntAttribute(-1, 40, 0);
		switch (acctStatusType) {
			case 1:
				result = nas.startConnection(req, request, response, connectionSet, time);
				break;
			case 2:
				result = nas.stopConnection(req, request, response, connectionSet);
				break;
			case 3:
				result = nas.updateConnection(req, request, response, connectionSet);
				break;
			default:
				result = null;
				break;
		}

		// The response code is set even for unknown status types, so every accounting request gets
		// an Accounting-Response.
		response.setCode(RadiusPacket.ACCOUNTING_RESPONSE);

		return result;
	}

	/**
	 * The class must declare a public constructor taking (Setup, int), or getConstructor throws
	 * NoSuchMethodException. An exception thrown inside that constructor, such as BGException,
	 * reaches the caller wrapped in InvocationTargetException.
	 */
	@SuppressWarnings("rawtypes")
	public static RadiusProcessor<?, Nas<?, ?, ?>, ?> newInstance(Class<? extends RadiusProcessor> clazz, Setup setup, int moduleId) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Constructor<? extends RadiusProcessor> constructor = clazz.getConstructor(Setup.class, Integer.TYPE);

		return constructor.newInstance(setup, moduleId);
	}

	/**
	 * Builds a new list on every call by walking all NAS entries and their connections.
	 */
	protected List<C> getConnectionList() {
		List<C> result = new ArrayList<>();
		for (N nas : nasList.nases()) {
			for (C con : nas.connections()) {
				result.add(con);
			}
		}
		return result;
	}

	public abstract String getStatus();

	/**
	 * Walks every connection of every NAS on each call and counts those whose status equals the
	 * one given.
	 */
	private int getConnectionsCount(final Status status) {
		int result = 0;
		for (N nas : nasList.nases()) {
			for (C con : nas.connections()) {
				if(con.getStatus() == status) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * These three getters are counted live from the NAS list each time they are read.
	 */
	@MBeanAttribute
	public int getActiveConnectionsCount() {
		return getConnectionsCount(Status.working);
	}

	@MBeanAttribute
	public int getSuspendedConnectionCount() {
		return getConnectionsCount(Status.suspended);
	}

	@MBeanAttribute
	public int getStoppedConnectionCount() {
		return getConnectionsCount(Status.stopped);
	}

	/**
	 * These getters report the counters declared at the top of the class.
	 */
	@MBeanAttribute
	public int getAccountingStartPerMinute() {
		return accountingStartCounter.getCount();
	}

	@MBeanAttribute
	public int getAccountingStopPerMinute() {
		return accountingStopCounter.getCount();
	}

	@MBeanAttribute
	public int getAccountingUpdatePerMinute() {
		return accountingUpdateCounter.getCount();
	}

	@MBeanAttribute
	public int getAccessAcceptPerMinute() {
		return authenticationAcceptCounter.getCount();
	}

	@MBeanAttribute
	public int getAccessRejectPerMinute() {
		return authenticationRejectCounter.getCount();
	}

	@MBeanAttribute
	public int getAccessRequestIgnorePerMinute() {
		return authenticationIgnoreCount.getCount();
	}

	@MBeanAttribute
	public int getAccountingUpdateIgnorePerMinute() {
		return accountingUpdateIgnoreCount.getCount();
	}


	@MBeanAttribute
	public int getAntispamIgnorePerMinute() {
		return antispamIgnoreCount.getCount();
	}

}
