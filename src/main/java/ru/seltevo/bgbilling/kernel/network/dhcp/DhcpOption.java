package ru.seltevo.bgbilling.kernel.network.dhcp;

/**
 * Опция DHCP: код и значение.
 */
public class DhcpOption
{
	/**
	 * DhcpPacket never stores Pad (0) or End (255) as options.
	 */
	public final byte code;
	public final byte[] value;

	public DhcpOption( byte code, byte[] value )
	{
		this.code = code;
		this.value = value;
	}
}
