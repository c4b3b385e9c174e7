/*
 * Receives UDP datagrams on a non-blocking DatagramChannel driven by a Selector and hands each one
 * to onPacket, which subclasses override. The constructor opens the channel, selector and a direct
 * receive buffer. init must be called next to bind and register the channel. Packets are then
 * pumped either by run, which loops until shutdown closes the selector, or by repeated select
 * calls from the caller's own loop. Received datagrams are cut as slices of one shared direct
 * buffer, and send writes replies through the same channel.
 */
package ru.seltevo.common.io;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class DatagramChannelListener implements Runnable {

	private static final Logger logger = LogManager.getLogger();

    protected final String host;
    protected final int port;

    protected final DatagramChannel channel;
    protected final Selector selector;
    /**
     * Datagrams are appended one after another into this buffer. It is never rewound, only
     * replaced, so slices already passed to onPacket keep their bytes.
     */
    protected ByteBuffer directByteBuffer;
    /**
     * Space reserved per receive. A fresh buffer is allocated when less than this remains, so the
     * largest UDP payload always fits.
     */
    protected int maxPacketSize = 65535;
    /**
     * Raised to at least 393216 bytes and used as the size of every replacement buffer.
     */
    protected int byteBufferCapacity;
    private final int socketRCVBUF;
    protected boolean inited = false;

    private boolean reuseAddress = false;

    public DatagramChannelListener(final int port, final int byteBufferCapacity) {
        this(port, byteBufferCapacity, 0);
    }

    public DatagramChannelListener(final int port, final int byteBufferCapacity, final int socketRCVBUF) {
        this(null, port, byteBufferCapacity, socketRCVBUF);
    }

    /**
     * A blank host is stored as null, which means bind to the wildcard address. Failure to open
     * any resource becomes a RuntimeException.
     */
    public DatagramChannelListener(final String host, final int port, final int byteBufferCapacity, final int socketRCVBUF) {
        this.host = Utils.isBlankString(host) ? null : host;
        this.port = port;
        this.byteBufferCapacity = Math.max(byteBufferCapacity, 393216);
        this.socketRCVBUF = socketRCVBUF;
        DatagramChannel channel;
        Selector selector;
        ByteBuffer buffer;
        try {
            channel = DatagramChannel.open();
            selector = Selector.open();
            buffer = ByteBuffer.allocateDirect(byteBufferCapacity);
        } catch (final Exception e) {
            channel = null;
            selector = null;
            buffer = null;
            e.printStackTrace();
            throw new RuntimeException("Error init " + getClass().getSimpleName());
        }
        this.channel = channel;
        this.selector = selector;
        this.directByteBuffer = buffer;
    }

    public void setReuseAddress(final boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }

    private void initSocket() {
        try {
            // A receive-buffer size of 5 KiB or less, including the default 0, leaves the socket's
            // own setting in place.
            if (socketRCVBUF > 5 * 1024) {
                channel.socket().setReceiveBufferSize(socketRCVBUF);
            }
            // A negative port with no host skips bind entirely.
            if ((port < 0) && !Utils.notBlankString(host)) {
                // anyLocalAddress
                logger.info("Open socket [anyLocalAddress]");
            } else {
                // Address reuse is applied only when a real port is bound, and must be set before
                // bind to take effect.
                if ((port >= 0) && reuseAddress) {
                    this.channel.socket().setReuseAddress(true);
                }
                final SocketAddress localport;
                if (Utils.isBlankString(host)) {
                    localport = new InetSocketAddress(port);
                    logger.info("Open socket [" + localport + "] (anyLocalAddress)");
                } else {
                    // With a host but a negative port, binding uses port 0, so the system picks a
                    // free port.
                    localport = new InetSocketAddress(host, (port < 0) ? 0 : port);
                    logger.info("Open socket [" + localport + "]");
                }
                this.channel.socket().bind(localport);
            }
            this.channel.socket().setBroadcast(true);
            this.channel.configureBlocking(false);
            // Non-blocking mode must be set before register, which otherwise throws
            // IllegalBlockingModeException.
            this.channel.register(selector, SelectionKey.OP_READ);
            logger.info(getClass().getName() + " socket init ok.");
        } catch (final Exception e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Error init SocketListener on port=" + port, e);
        }
    }

    /**
     * Must run before run(). A socket error propagates as RuntimeException and leaves inited
     * false.
     */
    public void init() {
        initSocket();
        inited = true;
    }

    /**
     * Returns the number of keys that have been selected. A return value of zero
     * may indicate the occurrence of the wakeup() method
     */
    public int select(final long timeout) {
        try {
            int readyCount = selector.select(timeout);
            if (readyCount > 0) {
                final Set<SelectionKey> keys = selector.selectedKeys();
                final Iterator<SelectionKey> iter = keys.iterator();
                while (iter.hasNext()) {
                    SelectionKey key = iter.next();
                    // Removing the key is needed because the selector never clears its selected
                    // set. Without this, the key would be handled again on the next pass.
                    iter.remove();
                    Channel keyChannel = key.channel();
                    if (key.isReadable() && (keyChannel == channel)) {
                        // For example, with capacity 393216 and position 350000, only 43216 bytes
                        // remain, which is under 65535, so a new buffer is used.
                        if (((directByteBuffer.capacity() - directByteBuffer.position()) < maxPacketSize)) {
                            directByteBuffer = ByteBuffer.allocateDirect(byteBufferCapacity);
                        }
                        // The mark records where this datagram starts, so reset can return to it
                        // after receive advances the position.
                        directByteBuffer.mark();
                        SocketAddress clientAddress = channel.receive(directByteBuffer);
                        // A null address means no datagram was waiting in non-blocking mode, and
                        // the buffer is unchanged.
                        if (clientAddress != null) {
                            // Setting limit to the end of the data and position to its start makes
                            // slice cover exactly this datagram. Position then moves past it, and
                            // limit opens back to capacity for the next receive.
                            directByteBuffer.limit(directByteBuffer.position());
                            directByteBuffer.reset();
                            final ByteBuffer packet = directByteBuffer.slice();
                            directByteBuffer.position(directByteBuffer.limit());
                            directByteBuffer.limit(directByteBuffer.capacity());
                            onPacket(clientAddress, packet);
                        }
                    }
                }
            }
            return readyCount;
        } catch (final ClosedSelectorException e) {
            logger.info(getClass().getSimpleName() + " shutdown.");
        } catch (final Exception e) {
            logger.error(e.getMessage(), e);
        } catch (final Throwable t) {
            logger.error(t.getMessage(), t);
        }
        return 0;
    }

    @Override
    public void run() {

        // Rejects use before init, since an unregistered channel would never become ready.
        if (!inited) {
            throw new IllegalStateException("ChannelListener not inited");
        }

        for (;;) {

            try {

                // Blocks with no timeout. Only closing the selector, through shutdown, ends the
                // loop.
                selector.select();

                final Set<SelectionKey> keys = selector.selectedKeys();
                final Iterator<SelectionKey> iter = keys.iterator();

                while (iter.hasNext()) {
                    SelectionKey key = iter.next();
                    iter.remove();
                    Channel keyChannel = key.channel();
                    if (key.isReadable() && (keyChannel == channel)) {
                        if (((directByteBuffer.capacity() - directByteBuffer.position()) < maxPacketSize)) {
                            directByteBuffer = ByteBuffer.allocateDirect(byteBufferCapacity);
                        }
                        directByteBuffer.mark();
                        SocketAddress clientAddress = channel.receive(directByteBuffer);
                        if (clientAddress != null) {
                            directByteBuffer.limit(directByteBuffer.position());
                            directByteBuffer.reset();
                            final ByteBuffer packet = directByteBuffer.slice();
                            directByteBuffer.position(directByteBuffer.limit());
                            directByteBuffer.limit(directByteBuffer.capacity());
                            onPacket(clientAddress, packet);
                        }
                    }
                }

            } catch (final ClosedSelectorException e) {

                logger.info(getClass().getSimpleName() + " [" + host + ":" + port + "] shutdown.");
                break;

            } catch (final Exception e) {

                e.printStackTrace();

            } catch (final Throwable t) {

                t.printStackTrace();

            }
        }
    }

    /**
     * Closing the selector first makes a blocked run loop exit through ClosedSelectorException.
     */
    public void shutdown() {
        try {
            selector.close();
            channel.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses must override this. The default throws, which run catches and prints for every
     * packet. The data slice shares memory with the receive buffer.
     */
    public void onPacket(final SocketAddress clientAddress, final ByteBuffer data) {
        throw new UnsupportedOperationException();
    }

    /**
     * @param address
     *            not null
     * @param response
     *            not null, limit == data size, position == offset
     */
    @Deprecated
    public void sendResponse(final SocketAddress address, final ByteBuffer response) throws IOException {
        channel.send(response, address);
    }

    /**
     * @param address
     *            not null
     * @param response
     *            not null, limit == data size, position == offset
     */
    public void send(final SocketAddress address, final ByteBuffer response) throws IOException {
        channel.send(response, address);
    }
}
