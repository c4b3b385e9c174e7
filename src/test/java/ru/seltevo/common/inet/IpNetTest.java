/*
 * Checks prefix arithmetic on raw address bytes: cutting a free range into networks of one size,
 * the prefix length spanned by a first and a last address, a network's broadcast address, and the
 * CIDR text of a first and last pair.
 */
package ru.seltevo.common.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceNet;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceRange;

public class IpNetTest
{
    private static byte[] ip(String s) throws Exception
    {
        return InetAddress.getByName(s).getAddress();
    }

    @Test
    public void freeRangeIsCutIntoNetworks() throws Exception
    {
        // the free-network list of the inventory: a range cut into /30 blocks
        List<IpResourceNet> result = new ArrayList<>();
        IpResourceNet.newIpResourceNetList(Arrays.asList(new IpResourceRange(7, ip("10.0.0.0"), ip("10.0.0.255"))), 30, 3, result);
        assertEquals(3, result.size());
        assertEquals("10.0.0.8/30", result.get(2).toString());
        assertArrayEquals(ip("10.0.0.11"), result.get(2).getBroadcast());
        assertEquals(7, result.get(2).getIpResourceId());
    }

    @Test
    public void prefixOfRangeAndBroadcast() throws Exception
    {
        assertEquals(24, IpNet.getMask(ip("10.0.0.0"), ip("10.0.0.255")));
        assertEquals(22, IpNet.getMask(ip("10.0.0.0"), ip("10.0.3.255")));
        assertEquals(32, IpNet.getMask(ip("10.0.0.7"), ip("10.0.0.7")));
        assertEquals(0, IpNet.getMask(ip("0.0.0.0"), ip("255.255.255.255")));
        assertArrayEquals(ip("10.0.3.255"), new IpNet(ip("10.0.0.0"), 22).getBroadcast());
        assertArrayEquals(ip("10.0.0.5"), new IpNet(ip("10.0.0.5"), 32).getBroadcast());
        // A /64 keeps the first 64 bits and sets the other 64, so the last four groups are all
        // ffff.
        assertArrayEquals(ip("2001:db8::ffff:ffff:ffff:ffff"), new IpNet(ip("2001:db8::"), 64).getBroadcast());
        // A first and last address that span exactly one prefix are written as the compressed
        // network address followed by /64.
        assertEquals("2001:db8::/64", IpNet.toRFCString(ip("2001:db8::"), ip("2001:db8::ffff:ffff:ffff:ffff")));
    }
}
