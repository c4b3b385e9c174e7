package ru.seltevo.bgbilling.common.bean;

/**
 * IPv4 addresses held as numbers (long 0..2^32-1, or the same 32 bits in an int) and networks.
 */
public class IPUtils
{
	/**
	 * IPv4 network in the terms of ipcalc: for /31 and /32 every address is a host.
	 */
	public static class Netv4
	{
		public long address;
		public long network;
		public long netmask;
		public long hostMin;
		public long hostMax;
		public short bitmask;
	}

	public static String convertLongIpToString( long ip )
	{
		// Only the low 32 bits are read. Example: 3232235777 gives 192.168.1.1.
		return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	public static String convertIpToString( int ip )
	{
		// The mask stops sign extension: int -1 becomes 4294967295, which is 255.255.255.255.
		return convertLongIpToString( ip & 0xFFFFFFFFL );
	}

	/**
	 * Parses dotted decimal "a.b.c.d" (blanks around the parts allowed).
	 *
	 * @return the address, or -1 when the text is no IPv4 address
	 */
	public static long isIPaddress( String ip )
	{
		if( ip == null )
		{
			return -1;
		}
		// Limit -1 keeps trailing empty parts, so "1.2.3.4." yields 5 parts and is rejected.
		String[] parts = ip.split( "\\.", -1 );
		if( parts.length != 4 )
		{
			return -1;
		}
		long result = 0;
		for( String part : parts )
		{
			part = part.trim();
			// At most 3 digits keeps parseInt in range, and "010" reads as 10. Character.isDigit
			// also accepts non-ASCII digits, which parseInt accepts as well.
			if( part.isEmpty() || part.length() > 3 || !part.chars().allMatch( Character::isDigit ) )
			{
				return -1;
			}
			int value = Integer.parseInt( part );
			if( value > 255 )
			{
				return -1;
			}
			result = (result << 8) | value;
		}
		// The result is at most 0xFFFFFFFF, never negative, so -1 cannot be confused with an
		// address.
		return result;
	}

	public static long convertStringIPtoLong( String ip, long defaultValue )
	{
		long result = isIPaddress( ip );
		return result < 0 ? defaultValue : result;
	}

	/**
	 * @return the address bits as an int (0 for text that is no address)
	 */
	public static int convertStringIPtoInt( String ip )
	{
		return (int)convertStringIPtoLong( ip, 0 );
	}

	/**
	 * Whether from..to is exactly one network: both of the same length, from has zeros and to ones
	 * in every bit after their common prefix.
	 */
	public static boolean isRangeValidNet( byte[] from, byte[] to )
	{
		if( from == null || to == null || from.length != to.length )
		{
			return false;
		}
		boolean host = false;
		for( int bit = 0; bit < from.length * 8; bit++ )
		{
			int mask = 0x80 >>> (bit % 8);
			boolean f = (from[bit / 8] & mask) != 0;
			boolean t = (to[bit / 8] & mask) != 0;
			if( host || f != t )
			{
				if( f || !t )
				{
					return false;
				}
				host = true;
			}
		}
		return true;
	}

	/**
	 * The network of bits prefix length that holds ip.
	 */
	public static Netv4 getNet( long ip, short bits )
	{
		Netv4 result = new Netv4();
		result.address = ip;
		result.bitmask = bits;
		// Prefix lengths of 0 or less give mask 0, and lengths above 32 are clamped. The shift is
		// done on a long, so /0 does not wrap. Example: 24 gives 0xFFFFFF00.
		result.netmask = bits <= 0 ? 0 : (0xFFFFFFFFL << (32 - Math.min( bits, 32 ))) & 0xFFFFFFFFL;
		result.network = ip & result.netmask;
		long broadcast = result.network | (~result.netmask & 0xFFFFFFFFL);
		// /31 and /32 have no separate network and broadcast addresses. bitmask keeps bits as
		// given, unclamped.
		if( bits >= 31 )
		{
			result.hostMin = result.network;
			result.hostMax = broadcast;
		}
		else
		{
			result.hostMin = result.network + 1;
			result.hostMax = broadcast - 1;
		}
		return result;
	}

	/**
	 * The first network of bits prefix length that starts at or after from and ends by to.
	 *
	 * @return the network (address = network address), or null when none fits
	 */
	public static Netv4 subnet( long from, long to, short bits )
	{
		long size = 1L << (32 - Math.max( 0, Math.min( bits, 32 ) ));
		long network = (from + size - 1) / size * size;
		if( network + size - 1 > to )
		{
			return null;
		}
		return getNet( network, bits );
	}
}
