/*
 * Holds what every DHCP handler needs: the channel that replies go out on, the map of leased
 * addresses, a queue ordered by lease end, and address conversions. main builds a datagram
 * listener whose init creates the handler class named in setup by reflection and calls its init,
 * which reads the server identifier and starts the expiry timer. Each datagram that parses as DHCP
 * becomes a task calling processRequest, and replies go through sendResponse. The expiry task
 * removes a lease from the queue and the map together while holding the map's lock.
 */
package seltevo.billing.server.ext.dhcp;

import seltevo.billing.server.ext.DatagramChannelListener;
import seltevo.billing.server.ext.ExtAdminSocketListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Основа DHCP-сервера: адреса, выданные клиентам, с очередью истечения аренды, отправка ответов и
 * преобразования адресов. Запуск: main с командой start (порт dhcp.port, 67; класс обработчика
 * dhcp.processor.class; админский порт admin.port, 1999).
 */
public abstract class DHCPProcessor
{
	/**
	 * As a short this bit makes flags negative, which is how sendResponse tests it.
	 */
	public static final short FLAG_BROADCAST = (short)0x8000;

	protected final Logger log = LogManager.getLogger( getClass() );
	protected final DHCPSetup setup;
	protected final DatagramChannel channel;
	/**
	 * Адрес сервера (опция 54): dhcp.serverIdentifier.
	 */
	protected byte[] serverIdentifier;
	/**
	 * Maps a leased address to its client; the expiry task removes from this map and from the
	 * queue below while synchronized on this map.
	 */
	protected final Map<DHCPIpAddress, DHCPClientIdentifier> occupiedIPs = new ConcurrentHashMap<>();
	protected final PriorityBlockingQueue<OccupiedIP> occupiedIPQueue = new PriorityBlockingQueue<>();

	/**
	 * Адрес IPv4, сравнивается по значению.
	 */
	public static class DHCPIpAddress
	{
		public final byte[] address;
		public final int addressInt;

		public DHCPIpAddress( byte[] address )
		{
			this.address = address;
			this.addressInt = ByteBuffer.wrap( address ).getInt();
		}

		@Override
		public boolean equals( Object o )
		{
			return o instanceof DHCPIpAddress && ((DHCPIpAddress)o).addressInt == addressInt;
		}

		@Override
		public int hashCode()
		{
			return addressInt;
		}
	}

	/**
	 * Клиент: идентификатор (опция 61 или аппаратный адрес) и шлюз, через который ему выдан адрес.
	 */
	public static class DHCPClientIdentifier
	{
		public final byte[] id;
		/**
		 * Not part of equals or hashCode, so two identifiers that differ only by gate are equal.
		 */
		public String gateId;

		public DHCPClientIdentifier( byte[] id )
		{
			this.id = id;
		}

		@Override
		public boolean equals( Object o )
		{
			return o instanceof DHCPClientIdentifier && Arrays.equals( ((DHCPClientIdentifier)o).id, id );
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode( id );
		}
	}

	/**
	 * Выданный адрес и время окончания аренды; сравнивается по адресу, упорядочивается по времени.
	 */
	public static class OccupiedIP
		implements Comparable<OccupiedIP>
	{
		public final DHCPIpAddress ip;
		public final long time;
		public final int xid;

		public OccupiedIP( DHCPIpAddress ip, long time, int xid )
		{
			this.ip = ip;
			this.time = time;
			this.xid = xid;
		}

		@Override
		public int compareTo( OccupiedIP o )
		{
			// The queue's head is the earliest lease end, while equals compares only the address,
			// so PriorityBlockingQueue.remove(Object) finds an entry by address whatever its time.
			return Long.compare( time, o.time );
		}

		@Override
		public boolean equals( Object o )
		{
			return o instanceof OccupiedIP && ((OccupiedIP)o).ip.equals( ip );
		}

		@Override
		public int hashCode()
		{
			return ip.hashCode();
		}
	}

	public DHCPProcessor( DHCPSetup setup, DatagramChannel channel )
	{
		this.setup = setup;
		this.channel = channel;
	}

	/**
	 * Читает адрес сервера и раз в секунду освобождает адреса с истёкшей арендой.
	 */
	public void init()
	{
		serverIdentifier = convertStringToIP4( setup.get( "dhcp.serverIdentifier", "0.0.0.0" ) );
		// A daemon timer, so it does not keep the process alive. It first runs after one second
		// and then every second, and a lease whose end equals the current millisecond waits for
		// the next run.
		new Timer( "dhcpLeaseExpire", true ).schedule( new TimerTask()
		{
			@Override
			public void run()
			{
				long now = System.currentTimeMillis();
				synchronized( occupiedIPs )
				{
					for( OccupiedIP head; (head = occupiedIPQueue.peek()) != null && head.time < now; )
					{
						occupiedIPQueue.poll();
						occupiedIPs.remove( head.ip );
						log.debug( "lease expired: " + convertIPToString( head.ip.address ) );
					}
				}
			}
		}, 1000, 1000 );
	}

	public abstract void processRequest( InetSocketAddress requestAddress, DHCPPacket request );

	public abstract void adminCommand( DHCPAdminSocketThread thread );

	protected DHCPClientIdentifier getDHCPClientIdentifier( DHCPPacket request )
	{
		DHCPPacket.DHCPOption option = request.getOption( (byte)61 );
		if( option != null )
		{
			return new DHCPClientIdentifier( option.value );
		}
		// Without option 61 the id is the first hlen bytes of chaddr, capped at 16: an Ethernet
		// request with hlen 6 gives the six-byte hardware address.
		return new DHCPClientIdentifier( Arrays.copyOf( request.chaddr, Math.min( request.hlen & 0xFF, 16 ) ) );
	}

	/**
	 * Ответ уходит агенту (шлюзу) на порт 67, иначе клиенту на порт 68: на его адрес, а если адреса
	 * нет или клиент просил широковещание - на 255.255.255.255.
	 */
	protected void sendResponse( DHCPPacket request, DHCPPacket response )
	{
		try
		{
			InetSocketAddress to;
			// The relay test comes first, so a relayed request is answered through the gateway
			// even when it set the broadcast flag.
			if( request.isFromRelayAgent() )
			{
				to = new InetSocketAddress( InetAddress.getByAddress( request.giaddr ), 67 );
			}
			else if( notFilled( request.ciaddr ) || request.flags < 0 )
			{
				to = new InetSocketAddress( InetAddress.getByName( "255.255.255.255" ), 68 );
			}
			else
			{
				to = new InetSocketAddress( InetAddress.getByAddress( request.ciaddr ), 68 );
			}
			log.debug( "send " + response.getMessageTypeString() + " to " + to );
			channel.send( ByteBuffer.wrap( response.serialize() ), to );
		}
		catch( IOException e )
		{
			log.error( e.getMessage(), e );
		}
	}

	protected boolean notFilled( byte[] address )
	{
		for( byte b : address )
		{
			if( b != 0 )
			{
				return false;
			}
		}
		return true;
	}

	protected String convertIPToString( byte[] address )
	{
		StringBuilder sb = new StringBuilder( 15 );
		for( int i = 0; i < address.length; i++ )
		{
			// & 0xFF prints bytes as unsigned, so byte -64 becomes 192; an array of any length is
			// joined with dots.
			sb.append( i > 0 ? "." : "" ).append( address[i] & 0xFF );
		}
		return sb.toString();
	}

	/**
	 * Адрес шестнадцатеричной строкой (формат файла данных).
	 */
	protected String convertIPToString_x16( byte[] address )
	{
		return HexFormat.of().formatHex( address );
	}

	protected byte[] convertStringToIP4_x16( String address )
	{
		return address == null ? null : HexFormat.of().parseHex( address );
	}

	protected byte[] convertStringToIP( String address )
	{
		return convertStringToIP4( address );
	}

	/**
	 * @return 4 байта адреса или null для null и неверной строки
	 */
	protected byte[] convertStringToIP4( String address )
	{
		if( address == null )
		{
			return null;
		}
		String[] parts = address.trim().split( "\\." );
		if( parts.length != 4 )
		{
			return null;
		}
		byte[] result = new byte[4];
		try
		{
			for( int i = 0; i < 4; i++ )
			{
				int b = Integer.parseInt( parts[i] );
				if( b < 0 || b > 255 )
				{
					return null;
				}
				result[i] = (byte)b;
			}
		}
		catch( NumberFormatException e )
		{
			return null;
		}
		return result;
	}

	/**
	 * Список адресов через запятую, точку с запятой или пробел - подряд по 4 байта.
	 */
	protected byte[] convertStringToIP4List( String addresses )
	{
		if( addresses == null )
		{
			return null;
		}
		ByteBuffer result = ByteBuffer.allocate( addresses.length() * 4 );
		for( String address : addresses.split( "[,;\\s]+" ) )
		{
			byte[] ip = convertStringToIP4( address );
			if( ip != null )
			{
				result.put( ip );
			}
		}
		return Arrays.copyOf( result.array(), result.position() );
	}

	public static void main( String[] args )
		throws Exception
	{
		DHCPSetup setup = new DHCPSetup();
		setup.initLogging();
		Logger log = LogManager.getLogger( DHCPProcessor.class );
		// A one-element array lets the anonymous listener set the handler; it is filled during
		// listener.init, before the admin listener below reads it.
		DHCPProcessor[] processor = new DHCPProcessor[1];
		DatagramChannelListener<DHCPSetup> listener = new DatagramChannelListener<DHCPSetup>( setup.getInt( "dhcp.port", 67 ), setup.getInt( "dhcp.threads", 4 ), true, log, setup )
		{
			@Override
			public void init()
			{
				super.init();
				try
				{
					// The named class must extend DHCPProcessor and have a (DHCPSetup,
					// DatagramChannel) constructor; channel here is the listener's field. Any
					// reflection failure stops startup with IllegalStateException.
					processor[0] = Class.forName( setup.get( "dhcp.processor.class", DHCPRelayProcessor.class.getName() ) ).asSubclass( DHCPProcessor.class )
						.getConstructor( DHCPSetup.class, DatagramChannel.class ).newInstance( setup, channel );
				}
				catch( ReflectiveOperationException e )
				{
					throw new IllegalStateException( e );
				}
				processor[0].init();
			}

			@Override
			public Runnable createProcessingRunnable( SocketAddress clientAddress, ByteBuffer data )
			{
				DHCPPacket packet = DHCPPacket.getDHCPPacket( data );
				// A null task tells the listener to drop a datagram that is not DHCP.
				return packet == null ? null : () -> processor[0].processRequest( (InetSocketAddress)clientAddress, packet );
			}
		};
		listener.init();
		listener.start();
		new ExtAdminSocketListener( log, setup.getInt( "admin.port", 1999 ), setup, DHCPAdminSocketThread.newFactory( processor[0] ) ).start();
	}
}
