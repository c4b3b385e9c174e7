package ru.seltevo.bgbilling.kernel.network.dhcp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Пакет DHCP (RFC 2131), разобранный из буфера с текущей позиции до опции End включительно;
 * позиция буфера после разбора - за концом пакета.
 */
public class DhcpPacket
{
	public static final int MAGIC_COOKIE = 0x63825363;

	public final byte op;
	public final byte htype;
	public final byte hlen;
	public final byte hops;
	public final int xid;
	public final short secs;
	public final short flags;
	public final byte[] ciaddr = new byte[4];
	public final byte[] yiaddr = new byte[4];
	public final byte[] siaddr = new byte[4];
	public final byte[] giaddr = new byte[4];
	public final byte[] chaddr = new byte[16];
	public final List<DhcpOption> options = new ArrayList<>();

	/**
	 * @throws IllegalArgumentException если нет magic cookie или опции выходят за буфер
	 */
	public DhcpPacket( ByteBuffer bb )
	{
		op = bb.get();
		htype = bb.get();
		hlen = bb.get();
		hops = bb.get();
		xid = bb.getInt();
		secs = bb.getShort();
		flags = bb.getShort();
		// Copies 4+4+4+4+16 bytes; chaddr always takes 16 bytes whatever hlen says.
		bb.get( ciaddr ).get( yiaddr ).get( siaddr ).get( giaddr ).get( chaddr );
		// sname (64) and file (128)
		bb.position( bb.position() + 192 );
		// The fixed part is 236 bytes, so the cookie is read at offset 236 from where parsing
		// began.
		if( bb.getInt() != MAGIC_COOKIE )
		{
			throw new IllegalArgumentException( "No DHCP magic cookie" );
		}
		for( ;; )
		{
			byte code = bb.get();
			// End is consumed and stops the loop. A buffer without End ends in
			// BufferUnderflowException.
			if( code == (byte)255 )
			{
				break;
			}
			if( code == 0 )
			{
				// Pad has no length byte.
				continue;
			}
			int length = bb.get() & 0xFF;
			// Checked before the array is made, so a bad length cannot allocate past the data.
			if( length > bb.remaining() )
			{
				throw new IllegalArgumentException( "DHCP option " + (code & 0xFF) + " length " + length );
			}
			byte[] value = new byte[length];
			bb.get( value );
			options.add( new DhcpOption( code, value ) );
		}
	}
}
