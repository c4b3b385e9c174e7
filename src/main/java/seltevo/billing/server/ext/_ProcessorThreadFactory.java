package seltevo.billing.server.ext;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Создаёт задачу обработки принятого пакета; null - пакет отбрасывается.
 */
public interface _ProcessorThreadFactory
{
	/**
	 * Return null to drop the packet without running anything.
	 */
	public Runnable createProcessingRunnable( SocketAddress clientAddress, ByteBuffer data );
}
