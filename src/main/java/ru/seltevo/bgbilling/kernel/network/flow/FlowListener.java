/*
 * Receives UDP datagrams, places each one in a region of a shared receive buffer, and hands them
 * in batches to the subclass's flush. init configures the socket and must run first, because run
 * and startListener both refuse to start without it. run loops on a 10 ms select and flushes
 * either when a batch reaches 100 packets or when a round finds nothing ready.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.io.DatagramChannelListener;
import ru.seltevo.common.logging.BGNestedContext;

public abstract class FlowListener
        extends DatagramChannelListener {
    private static final Logger log = LogManager.getLogger();

    private final int socketRCVBUF;
    private final String nestedContext;

    /**
     * A socketRCVBUF above 1024 is applied to the socket in init; smaller values keep the system
     * default.
     */
    public FlowListener(final String host, final int port, final int byteBufferCapacity, final int socketRCVBUF,
                        String nestedContext) {
        super(host, port, byteBufferCapacity, 0);
        this.socketRCVBUF = socketRCVBUF;
        this.nestedContext = nestedContext;
    }

    public FlowListener(final int port, final int byteBufferCapacity, final int socketRCVBUF, String nestedContext) {
        super(port, byteBufferCapacity);
        this.socketRCVBUF = socketRCVBUF;
        this.nestedContext = nestedContext;
    }

    @Override
    public void init() {
        try {
            // The receive size is set before super.init(), and broadcast is turned off after it; a
            // SocketException here is rethrown unchecked with the port in the message.
            if (socketRCVBUF > 1024)
                channel.socket().setReceiveBufferSize(socketRCVBUF);
            super.init();
            channel.socket().setBroadcast(false);
        } catch (SocketException e) {
            throw new RuntimeException("Error init SocketListener on port=" + port, e);
        }
    }

    /**
     * Starts true and turns false permanently on the first OutOfMemoryError from a direct
     * allocation; after that, replacement buffers come from the heap.
     */
    private volatile boolean directMemory = true;

    @Override
    public void run() {
        if (nestedContext != null)
            BGNestedContext.push(nestedContext);
        if (!inited)
            throw new IllegalStateException("ChannelListener not inited");
        ArrayList<FlowPacket> packetList = new ArrayList<>(100);
        for (; ; ) {
            try {
                int n = selector.select(10L);
                if (n > 0) {
                    final Set<SelectionKey> keys = selector.selectedKeys();
                    Iterator<SelectionKey> iter = keys.iterator();
                    while (iter.hasNext()) {
                        SelectionKey key = iter.next();
                        iter.remove();
                        Channel c = key.channel();
                        if (key.isReadable() && (c == channel)) {
                            // A new buffer is taken when fewer than maxPacketSize bytes remain.
                            // Earlier slices keep pointing into the old buffer, which the listener
                            // no longer writes to.
                            if (directByteBuffer.capacity() - directByteBuffer.position() < maxPacketSize) {
                                if (directMemory) {
                                    try {
                                        directByteBuffer = ByteBuffer.allocateDirect(byteBufferCapacity);
                                    } catch (OutOfMemoryError oom) {
                                        directMemory = false;
                                        log.error(oom.getMessage(), oom);
                                        directByteBuffer = ByteBuffer.allocate(byteBufferCapacity);
                                    }
                                } else directByteBuffer = ByteBuffer.allocate(byteBufferCapacity);
                            }
                            // The mark records where this datagram starts. After the receive,
                            // limit is set to the end of the written bytes and reset returns to
                            // the mark, so the slice covers exactly the datagram; for example, a
                            // mark at 3000 and 1200 bytes received gives the slice 3000..4200, and
                            // the next write begins at 4200.
                            directByteBuffer.mark();
                            SocketAddress clientAddress = channel.receive(directByteBuffer);
                            // A null address means nothing was read, and the buffer position is
                            // left unchanged.
                            if (clientAddress != null) {
                                directByteBuffer.limit(directByteBuffer.position());
                                directByteBuffer.reset();
                                ByteBuffer packetData = directByteBuffer.slice();
                                directByteBuffer.position(directByteBuffer.limit());
                                directByteBuffer.limit(directByteBuffer.capacity());
                                packetList.add(new FlowPacket(clientAddress, packetData));
                            }
                        }
                    }
                    // A new list is created after each flush, so flush may keep the list it
                    // receives.
                    if (packetList.size() >= 100) {
                        flush(System.currentTimeMillis(), packetList);
                        packetList = new ArrayList<>(100);
                    }
                } else if (packetList.size() > 0) {
                    flush(System.currentTimeMillis(), packetList);
                    packetList = new ArrayList<>(100);
                }
            } catch (ClosedSelectorException e) {
                log.info(getClass().getSimpleName() + " shutdown.");
                return;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public abstract void flush(final long timestamp, List<FlowPacket> packets);

    public Thread startListener() {
        if (!inited)
            throw new IllegalStateException("ChannelListener not inited");
        final Thread result = new Thread(this, getClass().getSimpleName());
        result.start();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(super.toString()).append(' ').append('[');
        toString(result);
        result.append(']');
        return result.toString();
    }

    /**
     * Groups digits with spaces, so 2097152 becomes "2 097 152"; if the size query fails, it is
     * logged and the value is left out.
     */
    protected void toString(StringBuilder result) {
        DecimalFormat df = new DecimalFormat("###,###,###,###");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(dfs);
        result.append("recv_socket_buf_size: ");
        try {
            result.append(df.format(channel.socket().getReceiveBufferSize()));
        } catch (SocketException e) {
            log.error(e.getMessage(), e);
        }
        result.append("; recv_buf_size: ").append(df.format(byteBufferCapacity));
    }

}
