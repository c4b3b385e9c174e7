package ru.seltevo.bgbilling.kernel.network.processor;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.common.worker.ThreadContextFactory;

/**
 * Экземпляр подписывается на получение запросов.
 * 
 */
public interface ProcessorListener extends ThreadContextFactory<ThreadContext>
{
    /**
     * DatagramListener calls this with the receive time and an overload level from 0 to 3, then
     * runs the returned request on its pool.
     */
    public ProcessorRequest<?> newRequest(SocketAddress clientAddress, long millis, ByteBuffer data, int overloadLevel);

    /**
     * Отправка данных клиенту.
     * 
     * @param address
     * @param response
     * @throws IOException
     */
    public void send(final SocketAddress address, final ByteBuffer response) throws IOException;
}
