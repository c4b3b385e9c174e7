/*
 * Forwards copies of RADIUS packets received from one NAS to other RADIUS hosts over UDP, one
 * worker thread per NAS. Callers hand packets to fanout, which puts them on a bounded queue, and
 * the thread started by the constructor takes them off that queue. For each request the thread may
 * rewrite the User-Name attribute, serialises the packet with the forwarding secret, and picks the
 * destination channel by RADIUS packet code. The thread runs only when an accounting request host
 * is configured, and shutdown lets it finish the queued entries before it closes its channels.
 */
package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

public class RadiusFanout extends Thread {
	private static final Logger logger = LogManager.getLogger();
	private final Setup setup = Setup.getSetup();

	/**
	 * Bounded hand-off between callers of fanout and the run thread; its capacity comes from
	 * radius.forward.maxQueueSize, default 500.
	 */
	private final BlockingQueue<Entry> queue;

	private final Nas<?, ?, ?> nas;
	private final byte secret[];
	private final String accountingRequestHost;
	private final int accountingRequestPort;
	private final int accountingRequestSourcePort;
	/**
	 * Each group of host, port, source port, channel and address serves one packet kind; a null
	 * channel means that kind is dropped rather than forwarded.
	 */
	private final DatagramChannel accountingRequestChannel;
	private final InetSocketAddress accountingRequestAddress;

	private String accountingResponseHost;
	private int accountingResponsePort;
	private int accountingResponseSourcePort;
	private DatagramChannel accountingResponseChannel;
	private InetSocketAddress accountingResponseAddress;

	private String accessResponseHost;
	private int accessResponsePort;
	private int accessResponseSourcePort;
	private DatagramChannel accessResponseChannel;
	private InetSocketAddress accessResponseAddress;

	private String accessRequestHost;
	private int accessRequestPort;
	private int accessRequestSourcePort;
	private DatagramChannel accessRequestChannel;
	private InetSocketAddress accessRequestAddress;

	private final String userNamePrefix;
	private final String userNameSuffix;
	private final String userNamePattern;

	private final boolean needWrapUsername;

	/**
	 * Volatile so that shutdown and the run loop, which run on different threads, see each other's
	 * changes.
	 */
	private volatile boolean working;

	public RadiusFanout(Nas<?, ?, ?> nas, ParameterMap config) {
		super("RadiusFanout-" + nas.getId());
		this.queue = new ArrayBlockingQueue<>(config.getInt("radius.forward.maxQueueSize", 500));
		this.nas = nas;

		// Each setting is read from the newest key first, then older keys, then a default; with no
		// secret key set, the NAS's own secret is reused.
		this.secret = config.get("radius.forward.secret", config.get("packet.forward.secret", new String(nas.getSecret()))).getBytes();

		this.accountingRequestHost = config.get("radius.forward.accounting.request.host", config.get("radius.forward.host", config.get("packet.forward.host", null)));
		// With none of the three port keys present, accounting requests go to port 1813.
		this.accountingRequestPort = config.getInt("radius.forward.accounting.request.port", config.getInt("radius.forward.port",  config.getInt("packet.forward.port", 1813)));
		this.accountingRequestSourcePort = config.getInt("radius.forward.accounting.request.source.port", config.getInt("radius.forward.source.port", config.getInt("packet.forward.port.source", -1)));

		this.accountingResponseHost = config.get("radius.forward.accounting.response.host", null);
		this.accountingResponsePort = config.getInt("radius.forward.accounting.response.port", 0);
		this.accountingResponseSourcePort = config.getInt("radius.forward.accounting.response.source.port", -1);

		this.accessRequestHost = config.get("radius.forward.access.request.host", null);
		this.accessRequestPort = config.getInt("radius.forward.access.request.port", 0);
		this.accessRequestSourcePort = config.getInt("radius.forward.access.request.source.port", -1);

		this.accessResponseHost = config.get("radius.forward.access.response.host", config.get("radius.answer.forward.host", null));
		this.accessResponsePort = config.getInt("radius.forward.access.response.port", config.getInt("radius.answer.forward.port", 0));
		this.accessResponseSourcePort = config.getInt("radius.forward.access.response.source.port", config.getInt("radius.answer.forward.source.port", -1));

		this.userNamePrefix = config.get("radius.forward.user.name.prefix", config.get("packet.forward.user.name.prefix", null));
		this.userNameSuffix = config.get("radius.forward.user.name.suffix", config.get("packet.forward.user.name.suffix", null));
		this.userNamePattern = config.get("radius.forward.user.name.pattern", "").trim();

		// Any non-blank pattern turns on User-Name substitution in runImpl; a blank pattern leaves
		// only prefix and suffix handling.
		this.needWrapUsername = Utils.notBlankString(userNamePattern);

		DatagramChannel channel = null;
		InetSocketAddress socketAddress = null;
		// The thread starts only once the accounting request channel and address are set up; if
		// either throws, working stays false and fanout ignores packets.
		if (Utils.notBlankString(accountingRequestHost)) {
			try {
				channel = createChannel(accountingRequestSourcePort);

				socketAddress = new InetSocketAddress(InetAddress.getByName(accountingRequestHost), accountingRequestPort);
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Creating socket for accounting requests to %s:%d", accountingRequestHost, accountingRequestPort));
				}

				working = true;

				start();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			accountingRequestChannel = channel;
			accountingRequestAddress = socketAddress;

			// The three optional channels share one try, so a failure in one leaves it and the
			// ones after it null and those packet kinds unsent.
			try {
				if (Utils.notBlankString(accountingResponseHost)) {
					accountingResponseChannel = createChannel(accountingResponseSourcePort);

					accountingResponseAddress = new InetSocketAddress(InetAddress.getByName(accountingResponseHost), accountingResponsePort);
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Creating socket for accounting responses to %s:%d", accountingResponseHost, accountingResponsePort));
					}
				}
				if (Utils.notBlankString(accessRequestHost)) {
					accessRequestChannel = createChannel(accessRequestSourcePort);

					accessRequestAddress = new InetSocketAddress(InetAddress.getByName(accessRequestHost), accessRequestPort);
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Creating socket for access request to %s:%d", accessRequestHost, accessRequestPort));
					}
				}

				if (Utils.notBlankString(accessResponseHost)) {
					accessResponseChannel = createChannel(accessResponseSourcePort);

					accessResponseAddress = new InetSocketAddress(InetAddress.getByName(accessResponseHost), accessResponsePort);
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Creating socket for access responses to %s:%d", accessResponseHost, accessResponsePort));
					}
				}

			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		} else {
			working = false;
			accountingRequestChannel = null;
			accountingRequestAddress = null;
		}
	}

	/**
	 * A source port above zero binds to that fixed local port with address reuse; the default of
	 * -1 leaves the channel unbound, so the system picks a port on the first send.
	 */
	private DatagramChannel createChannel(int sourcePort) throws IOException {
		DatagramChannel result = DatagramChannel.open();
		result.socket().setSendBufferSize(256 * 1024);
		result.socket().setBroadcast(true);
		result.configureBlocking(false);

		if (sourcePort > 0) {
			result.socket().setReuseAddress(true);
			result.socket().bind(new InetSocketAddress(sourcePort));
		}

		return result;
	}

	/**
	 * True only after the accounting request channel was created and the thread started, and until
	 * shutdown or a failure in run.
	 */
	public boolean isWorking() {
		return working;
	}

	/**
	 * offer does not block, so a full queue drops the packet and logs an error instead of stalling
	 * the caller.
	 */
	public void fanout(final RadiusListenerWorker<?> req, final RadiusPacket packet, int accountId) {
		if (!working) {
			return;
		}

		if (!queue.offer(new Entry(packet.clone(), req.getContractId(), accountId))) {
			logger.error("Packet fanout queue is too large, skipping adding packet. Nas: " + nas);
		}
	}

	@Override
	public void run() {
		try (ConnectionSet connectionSet = ConnectionSet.newInstance(setup, true)) {
			logger.info("Starting Radius Packet Forwarder");

			// The secret is masked in the log; the queue size shown is its total capacity, used
			// plus free.
			logger.info(	String.format(	"Accounting request host = %s \n" +
											"Accounting request port = %d \n" +
												" Accounting request source" +
												" port = %d \n" +
											"Accounting response host = %s \n" +
											"Accounting response port = %d \n" +
												" Accounting response source" +
												" port = %d \n" +
											"Access request host = %s \n" +
											"Access request port = %d \n" +
												" Access request source port" +
												" = %d \n" +
											"Access response host = %s \n" +
											"Access response port = %d \n" +
												" Access response source port" +
												" = %d \n" +
											"Secret = %s\n" +
											"UserName prefix=%s\n" +
											"UserName suffix = %s\n" +
											"UserName pattern = %s\n" +
											"Queue maximum size = %s",

					accountingRequestHost,
					accountingRequestPort,
					accountingRequestSourcePort,

					accountingResponseHost,
					accountingResponsePort,
					accountingResponseSourcePort,

					accessRequestHost,
					accessRequestPort,
					accessRequestSourcePort,

					accessResponseHost,
					accessResponsePort,
					accessResponseSourcePort,

					"*****",

					userNamePrefix, userNameSuffix, userNamePattern,
					queue.size() + queue.remainingCapacity()));

			// Each runImpl call waits at most 500 ms for work, so the loop sees shutdown soon
			// after it is requested.
			while (working) {
				runImpl(connectionSet);
			}
			// One more pass after shutdown sends the entries that were queued before working
			// turned false.
			runImpl(connectionSet);

			accountingRequestChannel.close();

			if(accountingResponseChannel != null) {
				accountingResponseChannel.close();
			}

			if(accessRequestChannel != null) {
				accessRequestChannel.close();
			}

			if(accessResponseChannel != null) {
				accessResponseChannel.close();
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Clearing the flag makes fanout stop queueing once the thread has failed.
			working = false;
		}
	}

	private void runImpl(final ConnectionSet connectionSet) {
		try {
			final ContractRuntimeMap contractRuntimeMap = ContractRuntimeMap.getInstance();

			// The first poll waits up to 500 ms, then the loop keeps draining without waiting
			// until the queue is empty.
			for (Entry entry = queue.poll(500, TimeUnit.MILLISECONDS); entry != null; entry = queue.poll()) {
				final RadiusPacket packet = entry.packet;

				// Only requests get their User-Name changed; responses are forwarded as they are.
				if (packet.isRequest()) {
					if(needWrapUsername) {
						ContractRuntime contractRuntime = contractRuntimeMap.getContractRuntime(connectionSet, entry.contractId);
						String name = null;
						if(contractRuntime != null) {
							// The pattern must match one of these tokens exactly; any other value
							// leaves name null, logs a warning and falls back to convert. For
							// example, contract 42, account 7 and pattern $contractId_$servId give
							// 42_7.
							switch (userNamePattern) {
								case "$contractTitle":
									name = contractRuntime.getContractTitle();
									break;

								case "$contractId":
									name = String.valueOf(contractRuntime.contractId);
									break;

								case "$accountId":
								case "$servId":
									name = String.valueOf(entry.accountId);
									break;

								case "$contractId_$servId":
									name = contractRuntime.contractId + "_" + entry.accountId;
									break;
							}

							if(name == null) {
								logger.warn("ContractRuntime:" + entry.contractId + " found but option 'radius.forward.user.name.pattern' not specified in config");
							}
						} else if(entry.contractId > 0){
							logger.warn("ContractRuntime:" + entry.contractId + " not found");
						}

						if(name == null) {
							convert(packet);
						} else {
							// These checks use notEmptyString, so a whitespace-only prefix or
							// suffix is applied here but not in convert. With prefix bg- and
							// suffix @x, 42_7 becomes bg-42_7@x.
							if (Utils.notEmptyString(userNamePrefix)) {
								if (Utils.notEmptyString(userNameSuffix)) {
									name = userNamePrefix + name + userNameSuffix;
								} else {
									name = userNamePrefix + name;
								}
							} else if (Utils.notEmptyString(userNameSuffix)) {
								name += userNameSuffix;
							}

							// attribute type 1 is User-Name
							packet.setAttribute(new RadiusAttribute.RadiusAttributeString(-1, 1, name));
						}
					} else {
						convert(packet);
					}
				}

				// 4096 bytes is the largest RADIUS packet length; flip switches the buffer from
				// writing to reading before it is sent.
				ByteBuffer bb = ByteBuffer.allocate(4096);
				packet.write(bb, secret);
				bb.flip();

				// Codes follow RADIUS: 4 Accounting-Request, 5 Accounting-Response, 1
				// Access-Request, 2 Access-Accept, 3 Access-Reject; any other code is serialised
				// but not sent.
				switch (packet.getCode()) {
					case 4:
						this.accountingRequestChannel.send(bb, this.accountingRequestAddress);
						break;

					case 5:
						if (this.accountingResponseChannel != null) {
							this.accountingResponseChannel.send(bb, this.accountingResponseAddress);
						}
						break;

					case 1:
						if (this.accessRequestChannel != null) {
							this.accessRequestChannel.send(bb, this.accessRequestAddress);
						}
						break;

					case 3:
					case 2:
						if (this.accessResponseChannel != null) {
							this.accessResponseChannel.send(bb, this.accessResponseAddress);
						}
						break;
				}

				if (logger.isDebugEnabled()) {
					logger.debug(packet.getPacketTypeString() + " packet forwarded: \n" + packet.toString());
				}
			}

			connectionSet.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Adds the prefix, suffix or both to the existing User-Name, so user1 with prefix p_ becomes
	 * p_user1; packets without a User-Name attribute are left unchanged.
	 */
	private void convert(final RadiusPacket packet) {
		if (Utils.notBlankString(userNamePrefix) || Utils.notBlankString(userNameSuffix)) {
			RadiusAttribute.RadiusAttributeString attr = (RadiusAttribute.RadiusAttributeString) packet.getAttribute(-1, 1);
			if (attr != null) {
				String name = attr.getValue();

				if (Utils.notBlankString(userNamePrefix)) {
					name = userNamePrefix + name;
				}
				if (Utils.notBlankString(userNameSuffix)) {
					name = name + userNameSuffix;
				}

				packet.setAttribute(new RadiusAttribute.RadiusAttributeString(-1, 1, name));
			}
		}
	}

	/**
	 * Only clears the flag; the run thread drains the queue and closes its channels by itself.
	 */
	public void shutdown() {
		working = false;
	}

	/**
	 * Carries the contract and account ids alongside the packet, because the User-Name patterns in
	 * runImpl need them.
	 */
	static final class Entry {
		final RadiusPacket packet;
		final int contractId;
		final int accountId;

		Entry(final RadiusPacket packet, final int contractId, int accountId) {
			this.packet = packet;
			this.contractId = contractId;
			this.accountId = accountId;
		}
	}
}
