/*
 * Base for one unit of work built from a received packet. It keeps the client address, the packet
 * data and the receive time, and runs as a WorkerTask on the listener's pool. Replies go back
 * through the listener that created it. send only logs the target at debug level and forwards to
 * the listener.
 */
package ru.seltevo.bgbilling.kernel.network.processor;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.WorkerTask;

/**
 * Запрос обрабатываемый процессором.
 * 
 */
public abstract class ProcessorRequest<C extends ThreadContext> extends WorkerTask<C> implements Runnable
{
    private static final Logger logger = LogManager.getLogger();

    private final ProcessorListener listener;

    public final SocketAddress clientAddress;
    public final ByteBuffer data;

    /**
     * Unlike the address and data, these are mutable; connectionId stays 0 unless something sets
     * it.
     */
    public long millis;
    public long connectionId;

    public ProcessorRequest(final ProcessorListener listener, final SocketAddress clientAddress, final long millis, final ByteBuffer data)
    {
        this.listener = listener;
        this.clientAddress = clientAddress;
        this.millis = millis;
        this.data = data;
    }

    /**
     * Отправка данных клиенту.
     * 
     * @param address
     * @param response
     * @throws IOException
     */
    public void send(final SocketAddress address, final ByteBuffer response) throws IOException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Sending to " + address);
        }
        // The address is used as given, so a reply need not go to clientAddress.
        listener.send(address, response);
    }
}
