/*
 * Handles one received RADIUS datagram on a worker thread. It parses the packet and looks up the
 * sending NAS through the processor. Under overload it may drop the packet or answer it without
 * processing. It then checks the message authenticator and decrypts the password. Code 1 packets
 * go to access handling and code 4 packets to accounting handling, as the listener mode allows.
 * Per-packet state (request, response, nas, and values the processor sets such as contract,
 * account, circuit and flags) lives on the instance, which publishes itself in a thread-local
 * while runImpl runs. Database work uses a connection set from the context, committed on success
 * and closed in a finally block. When connection logging is on, raw request and response bytes are
 * written through the context and their coordinates stored in a log entry.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import seltevo.billing.server.radius.Antispam;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.log.common.bean.ConnectionLogEntry;
import ru.seltevo.bgbilling.kernel.log.server.bean.ConnectionLogEntryDao;
import ru.seltevo.bgbilling.kernel.network.ip.IpAddressSet;
import ru.seltevo.bgbilling.kernel.network.processor.ProcessorRequest;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListener.Mode;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Обработчик радиус пакета
 */
public class RadiusListenerWorker<N extends Nas<?, ?, ?>> extends ProcessorRequest<RadiusListenerWorkerContext> {
	protected static final Logger logger = LogManager.getLogger();
	/**
	 * Receives the request and response dumps of accounting update packets; every other packet is
	 * dumped through logger instead.
	 */
	protected static final Logger loggerUpdate = LogManager.getLogger(RadiusListenerWorker.class.getName() + ".update");

	/**
	 * Read from the listener at construction; packets whose code this mode does not cover are only
	 * logged as errors.
	 */
	private final Mode mode;
	protected final RadiusProcessor<?, N, ?> processor;

	private final RadiusListener<N> listener;
	
	/**
	 * Fixed for the life of this worker and checked only in processPacket, where larger values
	 * turn on stricter drop and skip rules.
	 */
	protected final int overloadLevel;

	/**
	 * Stays null until processPacket parses data.
	 */
	protected RadiusPacket request;

	protected RadiusSession<N, ?> radiusSession;

	protected N nas;

	protected int agentDeviceId;

	protected Object agentDevice;

	protected int accessCode;
	
	protected final IpAddressSet ipAddressSet = new IpAddressSet();

	/**
	 * Built from the request after password decryption; the processor fills it in before it is
	 * serialized with the NAS secret.
	 */
	protected RadiusPacket response;

	private boolean connectionModified;

	private Object circuitId;

	/**
	 * @param overloadLevel
	 * 		0 - no overload, higher values mean heavier load
	 */
	public RadiusListenerWorker(final RadiusListener<N> listener, final SocketAddress clientAddress, final long millis, final ByteBuffer data, final int overloadLevel) {
		super(listener, clientAddress, millis, data);
		this.listener = listener;
		this.mode = listener.mode;
		this.processor = listener.processor;
		this.overloadLevel = overloadLevel;
	}

	public int getAgentDeviceId() {
		return agentDeviceId;
	}

	public void setAgentDeviceId(int agentDeviceId) {
		this.agentDeviceId = agentDeviceId;
	}

	public Object getAgentDevice() {
		return agentDevice;
	}

	public void setAgentDevice(Object agentDevice) {
		this.agentDevice = agentDevice;
	}

	public boolean isConnectionModified() {
		return connectionModified;
	}

	public void setConnectionModified(boolean connectionModified) {
		this.connectionModified = connectionModified;
	}

	public IpAddressSet getIpAddressSet() {
		return ipAddressSet;
	}

	public Object getCircuitId() {
		return circuitId;
	}

	public void setCircuitId(Object circuitId) {
		this.circuitId = circuitId;
	}

	/** 
	 * Текущий обработчик потока
	 */
	protected static final ThreadLocal<RadiusListenerWorker<?>> worker = new ThreadLocal<RadiusListenerWorker<?>>();
	
	// Обработка запроса
	@Override
	public void runImpl() {
		// каждый воркер назначет себя в поток
		worker.set(this);
		// Any exception is only logged. The finally clears the thread-local so a reused thread
		// does not keep pointing at this worker after the packet is done.
		try {
			processPacket();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			worker.set(null);
		}
	}

	private boolean skip = false;
	
	/**
	 * Zero means not computed yet; getConnectionType caches its result here.
	 */
	private int connectionType = 0;
	
	/**
	 * A packet that is dropped before the response is created gets no reply at all. This happens
	 * for an overload age limit, an unknown NAS, a missing authenticator or a failed
	 * message-authenticator check.
	 */
	private void processPacket() throws Exception {
		int accountingStatusType;
		
		boolean isAccountingUpdate;
		
		// Age checks happen only under overload. Any packet older than 5000 ms is dropped before
		// it is even parsed.
		if (overloadLevel > 0) {
			long millis = System.currentTimeMillis();
			long delta = millis - this.millis;
			if (delta > 5000) {
				logger.warn("Due to high load skip packet processing what was recieved > 5 sec ago.");
				return;
			}

			request = RadiusPacket.parse(data);

			// Non-accounting packets get tighter age limits: 1800 ms from level 2 up, 2300 ms at
			// level 1. The log text says "2 sec" in both cases.
			if (request.getCode() != RadiusPacket.ACCOUNTING_REQUEST) {
				if (overloadLevel > 1) {
					if (delta > 1800) {
						logger.warn("Due to high load skip packet processing what was recieved > 2 sec ago.");
						return;
					}
				}
				else {
					if (delta > 2300) {
						logger.warn("Due to high load skip packet processing what was recieved > 2 sec ago.");
						return;
					}
				}
			}
			// In RADIUS, attribute 40 is Acct-Status-Type. It defaults to -1 when absent, so an
			// access request is never treated as an update.
			accountingStatusType = request.getIntAttribute(-1, 40, -1);
			isAccountingUpdate = (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_UPDATE);

			nas = processor.getNas(clientAddress, request);
			if (nas == null) {
				logger.error("NAS not found for packet (check radius.deviceTypeIds param for Inet/Voice): " + request.toString());
				return;
			}

			// From level 2 up, an accounting update gets a bare response built from the request
			// and is counted as ignored, without touching the database.
			if (overloadLevel > 1 && request.getCode() == RadiusPacket.ACCOUNTING_REQUEST) {
				if (isAccountingUpdate) {
					logger.warn("Update packet skipping.");
					processor.accountingUpdateIgnoreCount.addRequestCount();

					sendReponse(nas, request.createResponse());

					return;
				}

				// A start packet at level 2, or any non-update accounting packet from level 3, is
				// answered and dropped, but only if the listener allows skipping on slow. Example:
				// at level 2 a stop packet is still processed, while at level 3 with skipping
				// enabled it is answered and ignored.
				if ((overloadLevel > 2 || accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_START) && listener.isSkipAccountingRequestsOnSlow()) {
					logger.warn("Start/stop packet skipping.");
					processor.accountingIgnoreCount.addRequestCount();

					sendReponse(nas, request.createResponse());

					return;
				}
			}
		} else {
			request = RadiusPacket.parse(data);

			accountingStatusType = request.getIntAttribute(-1, 40, -1);
			isAccountingUpdate = (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_UPDATE);

			nas = processor.getNas(clientAddress, request);
			if (nas == null) {
				logger.error("NAS not found for packet (check radius.deviceTypeIds param for Inet/Voice): " + request.toString());
				return;
			}
		}

		byte packetType = request.getCode();

		// A request without an authenticator is dropped without a reply.
		if (request.authenticator == null) {
			logger.error("Incorrect request auth!!!");
			return;
		}

		request.vendorCode = nas.getVendorCode();

		// The check runs only when the NAS asks for it and attribute 79 or 109 is present. A
		// result of zero or below drops the packet unanswered.
		if (nas.isCheckMessageAuthenticator() && 
				(request.getAttribute(-1, 79) != null
				|| request.getAttribute(-1, 109) != null)) {
			int checkResult = RadiusUtils.checkMessageAuthenticator(request, data, nas.getSecret());
			if (checkResult <= 0) {
				logger.warn("Check message authenticator fault for packet " + request.toString());
				return;
			}
		}

		// Decryption needs the NAS shared secret and must precede the creation of the response,
		// which copies from the request.
		RadiusUtils.decryptPassword(request, nas.getSecret());

		response = request.createResponse();

		// Checked only when assertions are enabled; time below is built from this receive
		// timestamp.
		assert millis != 0;
		
		Date time = new Date(millis);

		if( packetType == 1 && (mode == Mode.authentication || mode == Mode.both)) {
			logger.info("REQUEST:\n"+request.toString());

			// A banned request is answered with the response as created from the request, never
			// passed to the processor, and counted as ignored.
			if (Antispam.getAntispam().needBan(request)) {
				logger.info("Blocked for multiple rejects");

				sendReponse(nas, this.response);

				logger.info("RESPONSE:\n" + response.toString());

				processor.antispamIgnoreCount.addRequestCount();

				return ;
			}

			// Processing errors are logged and swallowed, so the counters below still run. The
			// connection set is closed even on failure.
			ConnectionSet connectionSet = context.getConnectionSet();
			try {
				accessRequest(nas, request, response, connectionSet, time);
				connectionSet.commit();
			} catch(Throwable e){
				logger.error(e.getMessage(), e);
			}
			finally{
				connectionSet.close();
			}

			// Code 3 is Access-Reject in RADIUS; such a request is recorded with
			// Antispam.addReject. Any other code counts as an accept, including the unchanged
			// default response left after a failure.
			byte responseType = response.getCode();

			if (responseType == 3) {
				Antispam.getAntispam().addReject(request);
				processor.authenticationRejectCounter.addRequestCount();
			} else {
				processor.authenticationAcceptCounter.addRequestCount();
			}
		} else if( packetType == 4 && (mode == Mode.accounting || mode == Mode.both)) {
			processAccountingRequest(nas, accountingStatusType, isAccountingUpdate, time);
		} else {
			logger.error("Packet type "+request.getCode()+" recieved by "+mode+" listener");
		}
	}

	/**
	 * The NAS response send mode decides when the answer goes out relative to the database work.
	 * Mode 1 answers updates before processing and other packets after it. Mode 2 answers every
	 * packet before processing, and any other value answers every packet after it. Each counter is
	 * bumped right after its packet is sent.
	 */
	private void processAccountingRequest(final N nas, final int accountingStatusType, final boolean isAccountingUpdate, final Date time) throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		if (isAccountingUpdate) {
			loggerUpdate.info("REQUEST:\n" + request.toString());
		} else {
			logger.info("REQUEST:\n" + request.toString());
		}

		switch (nas.getResponseSendMode()) {
			case 1: {
				if (isAccountingUpdate) {
					sendReponse(nas, response);
					loggerUpdate.info("RESPONSE:\n" + response.toString());

					processor.accountingUpdateCounter.addRequestCount();
				}

				// Errors from accounting processing are only logged, so a non-update packet in
				// this mode is still answered afterwards.
				ConnectionSet connectionSet = context.getConnectionSet();
				try {
					accountingRequest(nas, request, response, connectionSet, time);
					connectionSet.commit();
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				} finally {
					connectionSet.close();
				}

				if (!isAccountingUpdate) {
					sendReponse(nas, response);
					logger.info("RESPONSE:\n" + response.toString());

					if (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_START) {
						processor.accountingStartCounter.addRequestCount();
					} else if (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_STOP) {
						processor.accountingStopCounter.addRequestCount();
					}
				}
				break;
			}
			case 2: {
				sendReponse(nas, response);

				if (isAccountingUpdate) {
					loggerUpdate.info("RESPONSE:\n" + response.toString());

					processor.accountingUpdateCounter.addRequestCount();
				} else {
					logger.info("RESPONSE:\n" + response.toString());

					if (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_START) {
						processor.accountingStartCounter.addRequestCount();
					} else if (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_STOP) {
						processor.accountingStopCounter.addRequestCount();
					}
				}

				// The answer has already gone out, so whatever the processor changes in response
				// here is never sent.
				ConnectionSet connectionSet = context.getConnectionSet();
				try {
					accountingRequest(nas, request, response, connectionSet, time);
					connectionSet.commit();
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				} finally {
					connectionSet.close();
				}
				break;
			}
			default: {
				// Failures are logged and the response is still sent, holding whatever the
				// processor set before it threw.
				ConnectionSet connectionSet = context.getConnectionSet();
				try {
					accountingRequest(nas, request, response, connectionSet, time);
					connectionSet.commit();
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				} finally {
					connectionSet.close();
				}

				sendReponse(nas, response);

				if (isAccountingUpdate) {
					loggerUpdate.info("RESPONSE:\n" + response.toString());

					processor.accountingUpdateCounter.addRequestCount();

				} else {
					logger.info("RESPONSE:\n" + response.toString());

					if (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_START) {
						processor.accountingStartCounter.addRequestCount();

					} else if (accountingStatusType == RadiusPacket.ACCOUNTING_STATUS_STOP) {
						processor.accountingStopCounter.addRequestCount();
					}
				}
				break;
			}
		}
	}

	/**
	 * Sends through sendReponse and writes no connection log. The finally sends the response even
	 * when the processor throws.
	 */
	protected void accessRequest0(N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, Date time) throws BGException, InvalidKeyException, NoSuchAlgorithmException, IOException {
		try {
			processor.accessRequest(this, nas, 0, request, response, connectionSet);
		} finally {
			// отправка пакета сразу
			sendReponse(nas, response);

			logger.info("RESPONSE:\n" + response.toString());
		}
	}
	
	/**
	 * When connection logging is on, the request bytes are written first and their three
	 * coordinates go into the entry. The response is serialized once and logged the same way, the
	 * entry is saved through the DAO, and the same buffer is sent. Because of the finally, a
	 * response goes out even if the processor throws, carrying whatever state it had reached.
	 */
	protected void accessRequest(N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, Date time) throws BGException, InvalidKeyException, NoSuchAlgorithmException, IOException {
		ConnectionLogEntry entry = null; 
		
		if (ConnectionLogEntry.coordEnable) {
			int[] coords = new int[3];
			// Rewound so the whole datagram is logged from its first byte, whatever position
			// earlier reads left.
			data.rewind();
			
			context.writeRecord(nas, coords, data, time.getTime());
			
			entry = new ConnectionLogEntry();
			entry.setApplicationId(processor.applicationId);
			entry.setDeviceId(nas.getId());
			entry.setDevicePort(request.getIntAttribute(-1, 5, 0));
			entry.setTime(time);
			entry.setAcctSessId(request.getStringAttribute(-1, 44, ""));
			entry.setLogType(ConnectionLogEntry.TYPE_RADIUS_ACCESS_REQUEST);
			
			entry.setRequestDataLogId(coords[0]);
			entry.setRequestChunkId(coords[1]);
			entry.setRequestPosition(coords[2]);
		}
		try {
			processor.accessRequest(this, nas, 0, request, response, connectionSet);
		} finally {
			// отправка пакета сразу
			ByteBuffer outData = ByteBuffer.allocate(4096);
			response.write(outData, nas.getSecret());
			outData.flip();

			if (ConnectionLogEntry.coordEnable) {
				int[] coords = new int[3];
				context.writeRecord(nas, coords, outData, time.getTime());
				// writeRecord may have consumed the buffer, so it is rewound before the same bytes
				// are sent.
				outData.rewind();

				// положить в модель coord
				entry.setResponseDataLogId(coords[0]);
				entry.setResponseChunkId(coords[1]);
				entry.setResponsePosition(coords[2]);

				ConnectionLogEntryDao dataLogEntryDao = new ConnectionLogEntryDao(connectionSet, processor.moduleId);
				dataLogEntryDao.update(entry);
			}

			send(clientAddress, outData);

			logger.info("RESPONSE:\n" + response.toString());
		}
	}

	/**
	 * The request log entry is saved before the processor runs, so it is kept even if processing
	 * fails; accounting responses are not logged here.
	 */
	protected void accountingRequest(N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, Date time) throws BGException, InvalidKeyException, NoSuchAlgorithmException, IOException {
		if (ConnectionLogEntry.coordEnable) {
			int[] coords = new int[3];
			data.rewind();
			context.writeRecord(nas, coords, data, time.getTime());
			
			final ConnectionLogEntry logEntry = new ConnectionLogEntry();
			logEntry.setApplicationId(processor.applicationId);
			logEntry.setDeviceId(nas.getId());
			logEntry.setDevicePort(request.getIntAttribute(-1, 5, 0));
			logEntry.setTime(time);
			logEntry.setAcctSessId(request.getStringAttribute(-1, 44, ""));
			logEntry.setLogType(ConnectionLogEntry.TYPE_RADIUS_ACCOUNTING_REQUEST);
			logEntry.setRequestDataLogId(coords[0]);
			logEntry.setRequestChunkId(coords[1]);
			logEntry.setRequestPosition(coords[2]);

			ConnectionLogEntryDao dataLogEntryDao = new ConnectionLogEntryDao(connectionSet, processor.moduleId);
			dataLogEntryDao.update(logEntry);
		}
		processor.accountingRequest(this, nas, request, response, connectionSet, time);
	}

	/**
	 * Returns the flipped buffer with the bytes as sent, serialized with the NAS secret.
	 */
	protected ByteBuffer sendReponse(N nas, RadiusPacket response) throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		ByteBuffer outBb = ByteBuffer.allocate(4096);
		response.write(outBb, nas.getSecret());
		outBb.flip();
		send(clientAddress, outBb);
		return outBb;
	}

	public ServerContext getConext() {
		return (ServerContext) context;
	}

	public RadiusSession<N, ?> getRadiusSession() {
		return radiusSession;
	}

	public RadiusPacket getRequest() {
		return request;
	}

	public RadiusPacket getResponse() {
		return response;
	}

	private int contractId;

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getContractId() {
		return contractId;
	}

	private int accountId;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean dismiss) {
		this.skip = dismiss;
	}

	/**
	 * Computed once from vendor 43823 attribute 6 and cached. Values 1 and 7 map to their own
	 * codes, and anything else, including an absent attribute read as 0, maps to 512. The request
	 * must be set before the first call.
	 */
	public int getConnectionType() {
		if (connectionType != 0) {
			return connectionType;
		}

		int skatServceType = request.getIntAttribute(43823, 6, 0);
		switch (skatServceType) {
			case 1:
				connectionType = 8704;
				break;
			case 7:
				connectionType = 16896;
				break;
			default:
				connectionType = 512;
				break;
		}

		return connectionType;
	}
}
