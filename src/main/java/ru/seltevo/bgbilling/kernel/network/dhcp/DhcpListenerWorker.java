/*
 * Handles one received DHCP datagram: it parses the datagram into a packet and hands the worker,
 * the client address and the packet to the module's processor. The processor records the device,
 * the interface and whether the connection changed on the worker's public fields and flag.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

import ru.seltevo.bgbilling.kernel.network.processor.ProcessorListener;
import ru.seltevo.bgbilling.kernel.network.processor.ProcessorRequest;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Обработка одного DHCP-пакета: разбор и передача процессору модуля, который заполняет
 * устройство, интерфейс и соединение клиента.
 *
 * @param <D> тип устройства
 */
public class DhcpListenerWorker<D extends Idable>
	extends ProcessorRequest<ThreadContext>
{
	private final DhcpProcessor<D> processor;

	public D device;
	public int interfaceId;
	public DhcpPacket request;
	private boolean connectionModified;

	public DhcpListenerWorker( ProcessorListener listener, DhcpProcessor<D> processor, SocketAddress clientAddress, long millis, ByteBuffer data )
	{
		super( listener, clientAddress, millis, data );
		this.processor = processor;
	}

	@Override
	protected void runImpl()
		throws Exception
	{
		// Parses a duplicate so the request data buffer keeps its position; a packet without the
		// magic cookie or with an overlong option throws IllegalArgumentException out of runImpl,
		// and the request is set before the processor runs so it can read it from the worker.
		request = new DhcpPacket( data.duplicate() );
		processor.processRequest( this, clientAddress, request );
	}

	public boolean isConnectionModified()
	{
		return connectionModified;
	}

	public void setConnectionModified( boolean connectionModified )
	{
		this.connectionModified = connectionModified;
	}
}
