/*
 * Sends RADIUS requests to one server over a UDP listener that is started on first use, and
 * matches each reply back to its caller. Each request takes an identifier from a shared 0–255
 * counter and is encoded with the secret into a 4096-byte buffer. It then registers a weakly held
 * ResponseFuture, keyed by that identifier, in the map for its request kind. The listener thread
 * parses each reply, picks the map by reply code and checks the Response Authenticator against the
 * stored request authenticator. It then completes the future with true or false and attaches the
 * reply packet. When a data logger and NAS are set, CoA and Disconnect requests (per logCoA and
 * logPoD) and the matched replies are also written to the hourly data log and a connection log
 * entry.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.log.common.bean.ConnectionLogEntry;
import ru.seltevo.bgbilling.kernel.log.server.bean.ConnectionLogEntryDao;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly.RadiusHourlyDataLogger;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.SetupParam;
import ru.seltevo.common.io.DatagramChannelListener;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Radius client.
 */
public class RadiusClient
    implements AutoCloseable
{
    private static Logger logger = LogManager.getLogger();

    private final String sourceHost;
    private final int sourcePort;
    private final InetAddress host;
    private final int port;
    private final byte[] secret;

    /**
     * Wait in seconds used by send(packet) and request(packet); the overloads that take a timeout
     * use their own.
     */
    private final long timeout = 5; //s
    private boolean reuseAddress = false;

    private volatile boolean working = true;

    /**
     * Never run: futures built on it are completed only through set, so calling it would throw.
     */
    static final Callable<Boolean> nullCallable = new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception { throw new UnsupportedOperationException(); }
    };
    /**
     * Pending requests keyed by identifier, with one map per request kind, so a reply is matched
     * only against requests of its kind. Values are weak references: a future its caller no longer
     * holds can be collected, and its entry is dropped when a reply with that identifier arrives.
     */
    private final ConcurrentMap<Integer, WeakReference<ResponseFuture<Boolean>>> accessQueue = new ConcurrentHashMap<>(8, 0.75f, 8);
    private final ConcurrentMap<Integer, WeakReference<ResponseFuture<Boolean>>> accountingQueue = new ConcurrentHashMap<>(8, 0.75f, 8);
    private final ConcurrentMap<Integer, WeakReference<ResponseFuture<Boolean>>> modifyQueue = new ConcurrentHashMap<>(8, 0.75f, 8);
    private final ConcurrentMap<Integer, WeakReference<ResponseFuture<Boolean>>> disconnectQueue = new ConcurrentHashMap<>(8, 0.75f, 8);
    /**
     * Created on the first send and shared by every later send; volatile because of the
     * double-checked start in sendAsync0.
     */
    private volatile RadiusDatagramChannelListener listener;

    private final AtomicInteger identifier = new AtomicInteger();

    private final boolean logCoA;
    private final boolean logPoD;
    private final RadiusHourlyDataLogger dataLogger;
    private final int applicationId;
    private final int moduleId;

    /**
     * When null, writeRequestLog and writeResponseLog do nothing, and futures record device id 0.
     */
    private volatile Idable nas;
    private volatile long connectionId;

    /**
     * Constructs new radius client.
     * @param host server address
     * @param port server port
     * @param secret server secret
     */
    public RadiusClient(InetAddress host, int port, byte[] secret) {
        this(null, -1, host, port, secret);
    }

    /**
     * Constructs new radius client.
     * @param sourcePort local source port
     * @param host server address
     * @param port server port
     * @param secret server secret
     * @deprecated use the constructor with sourceHost
     */
    @Deprecated
    public RadiusClient(int sourcePort, InetAddress host, int port, byte[] secret) {
        this(null, sourcePort, host, port, secret);
    }

    /**
     * Constructs new radius client.
     * @param sourceHost local source address
     * @param sourcePort local source port
     * @param host server address
     * @param port server port
     * @param secret server secret
     */
    public RadiusClient(String sourceHost, int sourcePort, InetAddress host, int port, byte[] secret) {
        this.sourceHost = sourceHost;
        this.sourcePort = sourcePort;
        this.host = host;
        this.port = port;
        this.secret = secret;

        // No data logger, so this client never writes request or response logs.
        this.dataLogger = null;
        this.applicationId = 0;
        this.moduleId = 0;
        this.logCoA = false;
        this.logPoD = false;
    }

    /**
     * Constructs new radius client with activation logging support.
     * @param host server address
     * @param port server port
     * @param secret server secret
     * @param setup setup
     * @param dataLogger data logger interface
     * @param logCoA enable logging coa requests
     * @param logPoD enable logging pod requests
     */
    public RadiusClient(InetAddress host, int port, byte[] secret, Setup setup, RadiusHourlyDataLogger dataLogger, boolean logCoA, boolean logPoD) {
        this(null, -1, host, port, secret, setup, dataLogger, logCoA, logPoD);
    }

    /**
     * Constructs new radius client with activation logging support.
     * @param sourcePort local source port
     * @param host server address
     * @param port server port
     * @param secret server secret
     * @param setup setup
     * @param dataLogger data logger interface
     * @param logCoA enable logging coa requests
     * @param logPoD enable logging pod requests
     * @deprecated use the constructor with sourceHost
     */
    @Deprecated
    public RadiusClient(int sourcePort, InetAddress host, int port, byte[] secret, Setup setup, RadiusHourlyDataLogger dataLogger, boolean logCoA, boolean logPoD) {
        this(null, sourcePort, host, port, secret, setup, dataLogger, logCoA, logPoD);
    }

    /**
     * Constructs new radius client with activation logging support.
     * @param sourceHost local source address
     * @param sourcePort local source port
     * @param host server address
     * @param port server port
     * @param secret server secret
     * @param setup setup
     * @param dataLogger data logger interface
     * @param logCoA enable logging coa requests
     * @param logPoD enable logging pod requests
     */
    public RadiusClient(String sourceHost, int sourcePort, InetAddress host, int port, byte[] secret, Setup setup, RadiusHourlyDataLogger dataLogger, boolean logCoA, boolean logPoD) {
        this.sourceHost = sourceHost;
        this.sourcePort = sourcePort;
        this.host = host;
        this.port = port;
        this.secret = secret;

        this.dataLogger = dataLogger;
        this.applicationId = SetupParam.getApplicationId(setup);
        this.moduleId = SetupParam.getModuleId(setup);
        this.logCoA = logCoA;
        this.logPoD = logPoD;
    }

    /**
     * Only read when the listener is created, so it must be set before the first send to take
     * effect.
     */
    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }

    private int newIdentifier() {
        // A compare-and-set loop, so concurrent callers each get their own step of the counter.
        // Starting from 0 the first call gives 1, and after 255 it wraps to 0. After 256 requests
        // an identifier is reused, and its put replaces the older map entry.
        for (int current, next;;) {
            current = identifier.get();
            next = (current + 1) % 256;
            if (identifier.compareAndSet(current, next)) {
                return next;
            }
        }
    }

    public RadiusPacket createRequest(final byte code) {
        return new RadiusPacket(code, (byte) newIdentifier());
    }

    public RadiusPacket createAccountingRequest() {
        // Accounting-Request
        return createRequest((byte) 4);
    }

    public RadiusPacket createModifyRequest() {
        // CoA-Request
        return createRequest((byte) 43);
    }

    public RadiusPacket createDisconnectRequest() {
        // Disconnect-Request
        return createRequest((byte) 40);
    }

    /**
     * Sends a request to the server and waits for the result.
     * @param packet request packet
     * @return <code>true</code> if success, otherwise <code>false</code>
     */
    public boolean send(final RadiusPacket packet)
        throws InvalidKeyException, SocketException, NoSuchAlgorithmException, InterruptedException, ExecutionException,
            TimeoutException
    {
        Boolean result = sendAsync0(packet).get(timeout, TimeUnit.SECONDS);
        // Futures are completed only with true or false, so a null here is read as success.
        return (result!=null) ? result.booleanValue() : true;
    }

    /**
     * Sends a request to the server and waits for the result.
     * @return <code>true</code> if success, otherwise <code>false</code>
     */
    public boolean send(final RadiusPacket packet, long timeout, TimeUnit unit)
        throws InvalidKeyException, SocketException, NoSuchAlgorithmException, InterruptedException, ExecutionException,
            TimeoutException
    {
        Boolean result = sendAsync0(packet).get(timeout, unit);
        return (result!=null) ? result.booleanValue() : true;
    }

    /**
     * Sends a request to the server without waiting for a response.
     * @return Future
     */
    public Future<Boolean> sendAsync(final RadiusPacket packet)
        throws InvalidKeyException, SocketException, NoSuchAlgorithmException
    {
        try {
            return sendAsync0(packet);
        }
        catch (ExecutionException error) {
            // A failed send gives null here, which callers take as nothing sent.
            return null;
        }
    }

    private ResponseFuture<Boolean> sendAsync0(final RadiusPacket packet)
        throws InvalidKeyException, SocketException, NoSuchAlgorithmException, ExecutionException
    {
        logger.debug("Sending to " + host + ":" + port);
        logger.trace("\n" + packet);

        // The whole encoded packet must fit in 4096 bytes; flip leaves the buffer spanning exactly
        // the written bytes.
        ByteBuffer bb = ByteBuffer.wrap(new byte[4096]);
        packet.write(bb, secret);
        bb.flip();

        // Bytes 4 to 19 of the encoded header are the Request Authenticator, kept so isAuthentic
        // can verify the reply.
        final byte[] requestAuthenticator = Arrays.copyOfRange(bb.array(), 4, 20);

        // Any failure here is logged and thrown as an ExecutionException carrying the cause, which
        // send and request report; sendAsync gives null instead.
        try {
            // init and start listener
            if (listener == null) {
                // The listener is built and initialised in a local variable and published to the
                // volatile field only after init, so no other thread sees a half-set-up listener.
                // Synchronizing on this also keeps the start from interleaving with destroy.
                synchronized (this) {
                    if (listener == null) {
                        // A byteBufferCapacity of 0x40000 is 262144 bytes.
                        RadiusDatagramChannelListener listener = new RadiusDatagramChannelListener(sourceHost, sourcePort, 0x40000, 0);
                        listener.setReuseAddress(reuseAddress);
                        listener.init();
                        this.listener = listener;

                        // The listener gets its own thread, named after the server address and
                        // port.
                        Thread thread = new Thread(listener, "rds-clnt-" + host + "-" + port);
                        thread.start();
                    }
                }
            }

            final Date time = new Date();

            // Returns 0 when nothing was logged; the id goes into the future so the reply's log
            // can refer to this entry.
            final int connectionLogEntryId = writeRequestLog(packet, bb, time);
            // The data logger may have read the buffer, so it is rewound before the same bytes are
            // sent.
            bb.rewind();

            final int deviceId = nas != null ? nas.getId() : 0;

            ResponseFuture<Boolean> result;
            // The future is registered before the datagram goes out, so an early reply can still
            // find it. Any other code gets no future, and sendAsync0 returns null.
            switch (packet.getCode()) {
                case RadiusPacket.ACCESS_REQUEST: {
                    result = new ResponseFuture<Boolean>(nullCallable, time, deviceId, connectionId, connectionLogEntryId);
                    accessQueue.put((int)packet.identifier, new WeakReference(result));
                    break;
                }
                case RadiusPacket.ACCOUNTING_REQUEST: {
                    result = new ResponseFuture<Boolean>(nullCallable, time, deviceId, connectionId, connectionLogEntryId);
                    accountingQueue.put((int)packet.identifier, new WeakReference(result));
                    break;
                }
                case RadiusPacket.DISCONNECT_REQUEST: {
                    result = new ResponseFuture<Boolean>(nullCallable, time, deviceId, connectionId, connectionLogEntryId);
                    disconnectQueue.put((int)packet.identifier, new WeakReference(result));
                    break;
                }
                case RadiusPacket.CoA_REQUEST: {
                    result = new ResponseFuture<Boolean>(nullCallable, time, deviceId, connectionId, connectionLogEntryId);
                    modifyQueue.put((int)packet.identifier, new WeakReference(result));
                    break;
                }
                default: {
                    result = null;
                    break;
                }
            }
            if (result != null) {
                result.requestAuthenticator = requestAuthenticator;
            }
            // Sent from the listener's own socket, so replies arrive at that port and reach
            // onPacket.
            listener.send(new InetSocketAddress(host, port), bb);

            return result;
        }
        catch (Exception error) {
            logger.error(error.getMessage(), error);
            throw new ExecutionException(error);
        }
    }

    /**
     * Sends a request to the server and waits for a response.
     * @return response packet
     */
    public RadiusPacket request(final RadiusPacket packet)
        throws InvalidKeyException, SocketException, NoSuchAlgorithmException, InterruptedException, ExecutionException,
            TimeoutException
    {
        // Waits for the future, then returns the reply packet that onPacket stored before
        // completing it.
        RadiusPacket result = sendAsync0(packet).getResponse(timeout, TimeUnit.SECONDS);
        return result;
    }

    /**
     * Sends a request to the server and waits for a response.
     * @return response packet
     */
    public RadiusPacket request(final RadiusPacket packet, final long timeout, final TimeUnit unit)
        throws InvalidKeyException, SocketException, NoSuchAlgorithmException, InterruptedException, ExecutionException,
            TimeoutException
    {
        RadiusPacket result = sendAsync0(packet).getResponse(timeout, unit);
        return result;
    }

    /**
     * @param nas NAS device.
     */
    public void setNas(Idable nas) {
        this.nas = nas;
    }

    /**
     * @param connectionId connection identificator
     */
    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * Logs the encoded request only for CoA requests when logCoA is set and Disconnect requests
     * when logPoD is set. It writes the bytes to the hourly data log and saves a connection log
     * entry pointing at them. Returns the new entry's id, or 0 when nothing is logged or any step
     * fails, since errors are only logged.
     */
    protected int writeRequestLog(RadiusPacket packet, ByteBuffer data, Date time) {
        int logType;
        if (
               dataLogger == null
            || nas == null
        ) {
            return 0;
        }

        if (logCoA && packet.getCode() == RadiusPacket.CoA_REQUEST) {
            logType = ConnectionLogEntry.TYPE_RADIUS_COA_REQUEST;
        }
        else if (logPoD && packet.getCode() == RadiusPacket.DISCONNECT_REQUEST) {
            logType = ConnectionLogEntry.TYPE_RADIUS_POD_REQUEST;
        }
        else {
            return 0;
        }

        try {
            // Uses the database connections of the calling thread's context, which must be a
            // DefaultContext.
            DefaultContext context = ((DefaultContext)ThreadContext.get());
            final ConnectionSet connectionSet = context.getConnectionSet();

            // writeRecord fills these three values, which the entry keeps as the data log id,
            // chunk id and position of the stored bytes.
            final int[] coords = new int[3];

            dataLogger.writeRecord(nas, coords, data, time.getTime());

            final ConnectionLogEntry entry = new ConnectionLogEntry();
            entry.setApplicationId(applicationId);
            entry.setDeviceId(nas.getId());
            entry.setDevicePort(RadiusUtils.getNasPort(packet));
            entry.setTime(time);
            // Acct-Session-Id
            entry.setAcctSessId(packet.getStringAttribute(-1, 44, ""));
            entry.setConnectionId(connectionId);
            entry.setLogType(logType);
            entry.setRequestDataLogId(coords[0]);
            entry.setRequestChunkId(coords[1]);
            entry.setRequestPosition(coords[2]);

            try (ConnectionLogEntryDao connectionLogEntryDao = new ConnectionLogEntryDao(connectionSet, moduleId)) {
                connectionLogEntryDao.update(entry);
            }

            connectionSet.commit();

            return entry.getId();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        return 0;
    }

    /**
     * Runs on the listener thread with the listener's ServerContext. It stores the reply bytes and
     * writes their coordinates into the entry found by time, deviceId and connectionLogEntryId.
     * This runs for every matched reply while a data logger and NAS are set, including replies to
     * requests that were not logged and so carry entry id 0. Errors are only logged.
     */
    protected void writeResponseLog(ServerContext context, RadiusPacket packet, ByteBuffer data, Date time, int deviceId, int connectionLogEntryId) {
        if (
               dataLogger == null
            || nas == null
        ) {
            return;
        }

        try {
            ConnectionSet connectionSet = context.getConnectionSet();
            final int[] coords = new int[3];

            dataLogger.writeRecord(nas, coords, data, time.getTime());

            try (ConnectionLogEntryDao connectionLogEntryDao = new ConnectionLogEntryDao(connectionSet, moduleId)) {
                connectionLogEntryDao.updateResponseCoords(time, deviceId, connectionLogEntryId, coords);
            }

            connectionSet.commit();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void beforeReceive(ByteBuffer bb) {
    }

    /**
     * Stops all receive-threads and close used ports.
     */
    public synchronized void destroy() {
        // The flag makes repeated calls do nothing.
        if (working) {
            working = false;

            if (listener != null) {
                listener.shutdown();
            }
        }
    }

    @Override
    public void close() {
        destroy();
    }

    /**
     * UDP listener that runs with its own ServerContext and passes each datagram to onPacket.
     */
    class RadiusDatagramChannelListener
            extends DatagramChannelListener
    {
        private final ServerContext context;
        public RadiusDatagramChannelListener(String host, int port, int byteBufferCapacity, int socketRCVBUF) {
            super(host, port, byteBufferCapacity, socketRCVBUF);
            this.context = new ServerContext(Setup.getSetup(), moduleId, 0);
        }

        @Override
        public void run() {
            // The context is pushed for the whole receive loop, so the logging and commit in
            // onPacket use it; it is popped even if the loop throws.
            final ThreadContext parentContext = ThreadContext.push(context);
            try {
                super.run();
            } finally {
                ThreadContext.pop(context, parentContext);
            }
        }

        /**
         * Looks up the pending future for a reply by identifier in the given map, and removes it
         * only if the reply authenticates. Returns null for an unknown identifier, a collected
         * future, a bad authenticator, or an entry another thread removed first.
         */
        private ResponseFuture<Boolean> takeFuture(ConcurrentMap<Integer, WeakReference<ResponseFuture<Boolean>>> queue, RadiusPacket response, ByteBuffer data, SocketAddress clientAddress)
            throws NoSuchAlgorithmException
        {
            final Integer id = (int) response.identifier;
            WeakReference<ResponseFuture<Boolean>> futureRef = queue.get(id);
            ResponseFuture<Boolean> future = futureRef != null ? futureRef.get() : null;
            if (future == null) {
                if (futureRef != null) {
                    // The two-argument remove drops only this stale reference and leaves a newer
                    // entry for the same identifier alone.
                    queue.remove(id, futureRef);
                }
                return null;
            }
            if (!isAuthentic(data, future.requestAuthenticator)) {
                logger.warn("Invalid Response Authenticator in packet from " + clientAddress);
                // A failed check leaves the entry in place, so a later genuine reply can still
                // complete the request.
                return null;
            }
            return queue.remove(id, futureRef) ? future : null;
        }

        private boolean isAuthentic(ByteBuffer data, byte[] requestAuthenticator)
            throws NoSuchAlgorithmException
        {
            if (requestAuthenticator == null) {
                return false;
            }
            // Works on a duplicate read from the start, so the caller's buffer position is left
            // unchanged.
            ByteBuffer buf = data.duplicate();
            buf.rewind();
            if (buf.remaining() < 20) {
                return false;
            }
            byte[] raw = new byte[buf.remaining()];
            buf.get(raw);
            // The length field is big-endian in bytes 2 and 3: 0x00 and 0x26 give 38.
            int length = ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF);
            // The declared length must cover the 20-byte header and fit within the datagram; any
            // bytes past it are left out of the hash.
            if (length < 20 || length > raw.length) {
                return false;
            }
            // The expected value is MD5 over code, identifier and length, then the request
            // authenticator, the attributes and the secret; isEqual compares it with bytes 4 to 19
            // of the reply.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(raw, 0, 4);
            md5.update(requestAuthenticator);
            md5.update(raw, 20, length - 20);
            md5.update(secret);
            return MessageDigest.isEqual(md5.digest(), Arrays.copyOfRange(raw, 4, 20));
        }

        @Override
        public void onPacket(final SocketAddress clientAddress, ByteBuffer data) {
            try {
                final RadiusPacket response = RadiusPacket.parse(data);
                logger.debug("Recieved from " + clientAddress);
                logger.trace("\n" + response);

                // The reply code picks the map, so a CoA-ACK, for example, is matched only against
                // CoA requests; unlisted codes are ignored.
                switch (response.getCode()) {
                    case RadiusPacket.ACCESS_ACCEPT:
                    case RadiusPacket.ACCESS_REJECT:
                    case RadiusPacket.ACCESS_CHALLENGE: {
                        ResponseFuture<Boolean> future = takeFuture(accessQueue, response, data, clientAddress);
                        if (future == null) {
                            break;
                        }
                        // Parsing may have moved the position, and the logger needs the reply from
                        // its first byte.
                        data.rewind();
                        writeResponseLog(context, response, data, future.time, future.deviceId, future.connectionLogEntryId);
                        // The response is stored before the future completes, so getResponse sees
                        // it once get returns.
                        future.response = response;
                        // Accept, reject and challenge all complete with true; callers tell them
                        // apart by the response packet that request returns.
                        future.set(true);
                        break;
                    }
                    case RadiusPacket.ACCOUNTING_RESPONSE: {
                        ResponseFuture<Boolean> future = takeFuture(accountingQueue, response, data, clientAddress);
                        if (future == null) {
                            break;
                        }
                        data.rewind();
                        writeResponseLog(context, response, data, future.time, future.deviceId, future.connectionLogEntryId);
                        future.response = response;
                        future.set(true);
                        break;
                    }
                    case RadiusPacket.DISCONNECT_ACK:
                    case RadiusPacket.DISCONNECT_NAK: {
                        ResponseFuture<Boolean> future = takeFuture(disconnectQueue, response, data, clientAddress);
                        if (future == null) {
                            break;
                        }
                        data.rewind();
                        writeResponseLog(context, response, data, future.time, future.deviceId, future.connectionLogEntryId);
                        future.response = response;
                        // ACK completes with true and NAK with false.
                        if (response.getCode() == RadiusPacket.DISCONNECT_ACK) {
                            future.set(true);
                        } else {
                            future.set(false);
                        }
                        break;
                    }
                    case RadiusPacket.CoA_ACK:
                    case RadiusPacket.CoA_NAK: {
                        ResponseFuture<Boolean> future = takeFuture(modifyQueue, response, data, clientAddress);
                        if (future == null) {
                            break;
                        }
                        data.rewind();
                        writeResponseLog(context, response, data, future.time, future.deviceId, future.connectionLogEntryId);
                        future.response = response;
                        // Same rule as for Disconnect: ACK gives true, NAK gives false.
                        if (response.getCode() == RadiusPacket.CoA_ACK) {
                            future.set(true);
                        } else {
                            future.set(false);
                        }
                        break;
                    }
                }
                context.commit();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            } finally {
                // Runs in finally, so it happens even when parsing, authentication or logging
                // throws.
                context.recycle();
            }
        }
    }

    /**
     * Future of a sent request that also holds the received response packet.
     */
    public static final class ResponseFuture<V>
        extends FutureTask<V>
    {
        /**
         * time, deviceId and connectionLogEntryId locate the request's log entry when the reply is
         * logged.
         */
        final Date time;
        final int deviceId;
        final long connectionId;
        final int connectionLogEntryId;
        /**
         * Set by the listener before set completes the future.
         */
        volatile RadiusPacket response;
        /**
         * Set by sendAsync0 after the future is created; while it is null, isAuthentic rejects
         * every reply for this future.
         */
        volatile byte[] requestAuthenticator;

        public ResponseFuture(Callable<V> callable, Date time, int deviceId, long connectionId, int connectionLogEntryId) {
            super(callable);
            this.time = time;
            this.deviceId = deviceId;
            this.connectionId = connectionId;
            this.connectionLogEntryId = connectionLogEntryId;
        }

        @Override
        protected void done() {
            super.done();
        }

        /**
         * Made public so the listener can complete the future, since FutureTask.set is protected.
         */
        @Override
        public void set(V v) {
            super.set(v);
        }

        /**
         * Blocks until the future completes and returns the stored reply, throwing as get does.
         */
        public RadiusPacket getResponse()
            throws InterruptedException, ExecutionException
        {
            this.get();
            return response;
        }

        public RadiusPacket getResponse(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException
        {
            // Throws TimeoutException if no matching reply arrives in time. The entry stays in its
            // map until it is replaced, matched, or dropped after the future is collected.
            this.get(timeout, unit);
            return response;
        }
    }
}
