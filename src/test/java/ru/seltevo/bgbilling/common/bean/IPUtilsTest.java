/*
 * Checks the IPv4 helpers in IPUtils. They convert between dotted text, long and int, give network
 * bounds for an address and prefix length, walk aligned subnets across a range, and decide whether
 * a byte range, IPv4 or IPv6, is one network.
 */
package ru.seltevo.bgbilling.common.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

public class IPUtilsTest
{
	@Test
	public void numberAndTextConvertBothWays()
	{
		assertEquals( "192.168.1.10", IPUtils.convertLongIpToString( 3232235786L ) );
		assertEquals( 3232235786L, IPUtils.convertStringIPtoLong( "192.168.1.10", 0L ) );
		// an int holds the same 32 bits, negative above 127.255.255.255
		assertEquals( "255.255.255.0", IPUtils.convertIpToString( 0xFFFFFF00 ) );
		assertEquals( 0xFFFFFF00, IPUtils.convertStringIPtoInt( "255.255.255.0" ) );
		// text of the mask field, with blanks in the groups
		assertEquals( 0xFFFFFF00L, IPUtils.isIPaddress( "255.255.255.  0" ) );
		// isIPaddress gives -1 when there are fewer than four groups or a group is above 255.
		// convertStringIPtoLong returns its default for text that is not an address.
		assertEquals( -1, IPUtils.isIPaddress( "1.2.3" ) );
		assertEquals( -1, IPUtils.isIPaddress( "1.2.3.256" ) );
		assertEquals( 7L, IPUtils.convertStringIPtoLong( "host", 7L ) );
	}

	@Test
	public void netOfAddressAndMaskAndTheSubnetWalkOverARangeAsTheFreeListDoes()
	{
		IPUtils.Netv4 net = IPUtils.getNet( IPUtils.convertStringIPtoLong( "10.0.0.77", 0 ), (short)26 );
		assertEquals( "10.0.0.64", IPUtils.convertLongIpToString( net.network ) );
		assertEquals( "255.255.255.192", IPUtils.convertLongIpToString( net.netmask ) );
		assertEquals( "10.0.0.65", IPUtils.convertLongIpToString( net.hostMin ) );
		assertEquals( "10.0.0.126", IPUtils.convertLongIpToString( net.hostMax ) );
		net = IPUtils.getNet( 100, (short)32 );
		assertEquals( 100, net.hostMin );
		assertEquals( 100, net.hostMax );

		long from = IPUtils.convertStringIPtoLong( "10.0.0.3", 0 );
		long to = IPUtils.convertStringIPtoLong( "10.0.0.17", 0 );
		StringBuilder sb = new StringBuilder();
		// Each call yields the first aligned block of four addresses lying wholly inside from..to,
		// and the walk resumes after its hostMax. Block .0-.3 starts before .3 and block .16-.19
		// ends past .17, which leaves .4, .8 and .12.
		while( (net = IPUtils.subnet( from, to, (short)30 )) != null )
		{
			sb.append( IPUtils.convertLongIpToString( net.network ) ).append( ' ' );
			from = net.hostMax + 1;
		}
		assertEquals( "10.0.0.4 10.0.0.8 10.0.0.12 ", sb.toString() );
		// single addresses: the walk moves on by one each time and ends
		int count = 0;
		for( from = 10; (net = IPUtils.subnet( from, 12, (short)32 )) != null; from = net.hostMax + 1 )
			count++;
		assertEquals( 3, count );
		// The only /29 block touching 1..6 is 0..7, which does not fit inside it, so the result is
		// null.
		assertNull( IPUtils.subnet( 1, 6, (short)29 ) );
	}

	@Test
	public void rangeIsNetworkOnlyWhenAligned() throws Exception
	{
		assertTrue( IPUtils.isRangeValidNet( ip( "10.0.0.0" ), ip( "10.0.0.255" ) ) );
		assertTrue( IPUtils.isRangeValidNet( ip( "10.0.0.9" ), ip( "10.0.0.9" ) ) );
		assertTrue( IPUtils.isRangeValidNet( ip( "2001:db8::" ), ip( "2001:db8::ffff" ) ) );
		assertFalse( IPUtils.isRangeValidNet( ip( "10.0.0.1" ), ip( "10.0.0.255" ) ) );
		assertFalse( IPUtils.isRangeValidNet( ip( "10.0.0.0" ), ip( "10.0.2.255" ) ) );
		assertFalse( IPUtils.isRangeValidNet( ip( "10.0.0.0" ), ip( "::1" ) ) );
	}

	private static byte[] ip( String s ) throws Exception
	{
		return InetAddress.getByName( s ).getAddress();
	}
}
