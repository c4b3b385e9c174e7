/*
 * Pairs a sender's address with a buffer holding one received datagram.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public final class FlowPacket
{
	public final SocketAddress address;
	public final ByteBuffer data;

	public FlowPacket(SocketAddress address, ByteBuffer data)
	{
		this.address = address;
		this.data = data;
	}
}
