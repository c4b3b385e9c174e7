/*
 * Parses a DHCP datagram into fields, lets a handler build a reply, and turns that reply back into
 * bytes. getDHCPPacket reads the fixed BOOTP header and the cookie, then feeds each option to
 * setOption, which puts options 53, 55 and 82 into their own fields and keeps the rest in order.
 * createResponse copies what a reply must echo, and serialize writes the header, the cookie,
 * option 53, the kept options, option 82 and the end mark, in that order.
 */
package seltevo.billing.server.ext.dhcp;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Пакет DHCP (RFC 2131): заголовок BOOTP и опции; тип сообщения (53), список запрошенных
 * параметров (55) и сведения агента (82) разобраны в отдельные поля.
 */
public class DHCPPacket
{
	private static final int MAGIC_COOKIE = 0x63825363;
	/**
	 * Indexed by the value of option 53; getMessageTypeString falls back to entry 0.
	 */
	private static final String[] MESSAGE_TYPES = { "UNKNOWN", "DHCPDISCOVER", "DHCPOFFER", "DHCPREQUEST", "DHCPDECLINE", "DHCPACK", "DHCPNAK", "DHCPRELEASE", "DHCPINFORM" };

	/**
	 * Опция: код и значение.
	 */
	public static class DHCPOption
	{
		public final byte code;
		public final byte[] value;

		public DHCPOption( byte code, byte[] value )
		{
			this.code = code;
			this.value = value;
		}
	}

	/**
	 * Опция из подопций (82, Relay Agent Information): код, длина, значение каждой.
	 */
	public static class DHCPSubOption
	{
		private final byte[] value;
		private final Map<Byte, DHCPOption> subOptions = new LinkedHashMap<>();

		/**
		 * Each sub-option is a code byte, a length byte and the value. The loop stops when fewer
		 * than two bytes remain, and it cuts a value short at the end of the data. Example: bytes
		 * 1,2,A,B,2,1,C give sub-option 1 = A,B and sub-option 2 = C; a repeated code replaces the
		 * earlier one.
		 */
		DHCPSubOption( byte[] value )
		{
			this.value = value;
			for( int i = 0; i + 1 < value.length; )
			{
				int length = value[i + 1] & 0xFF;
				byte[] sub = new byte[Math.min( length, value.length - i - 2 )];
				System.arraycopy( value, i + 2, sub, 0, sub.length );
				subOptions.put( value[i], new DHCPOption( value[i], sub ) );
				i += 2 + length;
			}
		}

		public DHCPOption getSubOption( byte code )
		{
			return subOptions.get( code );
		}
	}

	public byte op;
	public byte htype;
	public byte hlen;
	public byte hops;
	public int xid;
	public short secs;
	public short flags;
	public byte[] ciaddr = new byte[4];
	public byte[] yiaddr = new byte[4];
	public byte[] siaddr = new byte[4];
	public byte[] giaddr = new byte[4];
	public byte[] chaddr = new byte[16];
	private byte[] sname = new byte[64];
	private byte[] file = new byte[128];

	public byte messageType;
	public DHCPSubOption optionAgentInformation;
	public byte[] parameterRequestListOption;
	/**
	 * Holds options other than 53, 55 and 82 in arrival order; a repeated code replaces the value
	 * but keeps its first position.
	 */
	private final Map<Byte, DHCPOption> options = new LinkedHashMap<>();

	/**
	 * @return пакет или null, если данные не DHCP (нет magic cookie или опции за пределами данных)
	 */
	public static DHCPPacket getDHCPPacket( ByteBuffer bb )
	{
		try
		{
			DHCPPacket p = new DHCPPacket();
			p.op = bb.get();
			p.htype = bb.get();
			p.hlen = bb.get();
			p.hops = bb.get();
			p.xid = bb.getInt();
			p.secs = bb.getShort();
			p.flags = bb.getShort();
			bb.get( p.ciaddr ).get( p.yiaddr ).get( p.siaddr ).get( p.giaddr ).get( p.chaddr ).get( p.sname ).get( p.file );
			// The header read above is 236 bytes, so the cookie sits at offset 236; a shorter
			// buffer throws underflow, and the catch returns null.
			if( bb.getInt() != MAGIC_COOKIE )
			{
				return null;
			}
			// Pad (0) is skipped and 255 ends the options; data that simply runs out without 255
			// is accepted too.
			while( bb.hasRemaining() )
			{
				byte code = bb.get();
				if( code == (byte)255 )
				{
					break;
				}
				if( code == 0 )
				{
					continue;
				}
				byte[] value = new byte[bb.get() & 0xFF];
				bb.get( value );
				p.setOption( code, value );
			}
			return p;
		}
		catch( RuntimeException e )
		{
			return null;
		}
	}

	public DHCPOption getOption( byte code )
	{
		return options.get( code );
	}

	public void setOption( DHCPOption option )
	{
		setOption( option.code, option.value );
	}

	public void setOption( byte code, byte[] value )
	{
		switch( code )
		{
			case 53:
				// An empty value leaves type 0, which serialize treats as no option 53.
				messageType = value.length > 0 ? value[0] : 0;
				return;
			case 55:
				parameterRequestListOption = value;
				return;
			case 82:
				optionAgentInformation = new DHCPSubOption( value );
				return;
			default:
				options.put( code, new DHCPOption( code, value ) );
		}
	}

	/**
	 * Ответ сервера: тот же xid, флаги, шлюз, адрес клиента, запрошенные параметры и сведения
	 * агента.
	 */
	public DHCPPacket createResponse()
	{
		DHCPPacket response = new DHCPPacket();
		response.op = 2;
		response.htype = htype;
		response.hlen = hlen;
		response.xid = xid;
		response.flags = flags;
		// The arrays are cloned so the handler can change the reply without touching the request;
		// the option 55 list and the agent data are shared.
		response.giaddr = giaddr.clone();
		response.chaddr = chaddr.clone();
		response.parameterRequestListOption = parameterRequestListOption;
		response.optionAgentInformation = optionAgentInformation;
		return response;
	}

	public byte[] serialize()
	{
		// 240 is the 236-byte header plus the 4-byte cookie.
		ByteBuffer bb = ByteBuffer.allocate( 240 );
		bb.put( op ).put( htype ).put( hlen ).put( hops ).putInt( xid ).putShort( secs ).putShort( flags );
		bb.put( ciaddr ).put( yiaddr ).put( siaddr ).put( giaddr ).put( chaddr ).put( sname ).put( file ).putInt( MAGIC_COOKIE );
		ByteArrayOutputStream out = new ByteArrayOutputStream( 400 );
		out.write( bb.array(), 0, 240 );
		if( messageType != 0 )
		{
			writeOption( out, (byte)53, new byte[] { messageType } );
		}
		for( DHCPOption option : options.values() )
		{
			writeOption( out, option.code, option.value );
		}
		if( optionAgentInformation != null )
		{
			writeOption( out, (byte)82, optionAgentInformation.value );
		}
		out.write( 255 );
		return out.toByteArray();
	}

	private static void writeOption( ByteArrayOutputStream out, byte code, byte[] value )
	{
		out.write( code );
		out.write( value.length );
		out.write( value, 0, value.length );
	}

	public boolean isFromRelayAgent()
	{
		// Any nonzero byte in giaddr means a relay forwarded the packet.
		return (giaddr[0] | giaddr[1] | giaddr[2] | giaddr[3]) != 0;
	}

	public String getMessageTypeString()
	{
		return messageType > 0 && messageType < MESSAGE_TYPES.length ? MESSAGE_TYPES[messageType] : MESSAGE_TYPES[0];
	}
}
