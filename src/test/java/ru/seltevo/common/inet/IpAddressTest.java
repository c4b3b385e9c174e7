/*
 * Checks the static helpers of IpAddress on raw address bytes: unsigned ordering, stepping by one
 * with carry, two text forms, and round trips through BigInteger. It also checks how a reused
 * instance behaves as a HashMap key. The ip helper gives 4 bytes for IPv4 text and 16 for IPv6, so
 * comparisons between families are covered too.
 */
package ru.seltevo.common.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class IpAddressTest
{
    /**
     * Given a numeric literal, getByName only parses it, with no lookup. The length of the array
     * follows the address family.
     */
    private static byte[] ip(String s) throws Exception
    {
        return InetAddress.getByName(s).getAddress();
    }

    @Test
    public void compareIsUnsignedAndPutsIpv4BeforeIpv6() throws Exception
    {
        assertTrue(IpAddress.compare(ip("127.255.255.255"), ip("128.0.0.0")) < 0);
        assertTrue(IpAddress.compare(ip("10.0.0.200"), ip("10.0.0.20")) > 0);
        assertEquals(0, IpAddress.compare(ip("10.1.2.3"), ip("10.1.2.3")));
        // Arrays of different lengths compare by family, so the highest 4-byte address still sorts
        // before a 16-byte one.
        assertTrue(IpAddress.compare(ip("255.255.255.255"), ip("::1")) < 0);
        // part of an address, as the segmented range set compares
        assertTrue(IpAddress.compare(ip("10.0.0.1"), 0, 3, ip("10.0.1.0"), 0, 3) < 0);
    }

    @Test
    public void incrementAndDecrementCarryAndStopAtTheEnds() throws Exception
    {
        byte[] a = ip("10.0.0.255");
        // The last byte 255 rolls over to 0 and carries 1 into the third byte. The result is a new
        // array, and the next line checks that the input is unchanged.
        assertArrayEquals(ip("10.0.1.0"), IpAddress.newAndIncrement(a));
        assertArrayEquals(ip("10.0.0.255"), a);
        assertArrayEquals(ip("10.0.0.255"), IpAddress.newAndDecrement(ip("10.0.1.0")));
        // At the top and bottom of the space the carry or borrow runs past the first byte, and
        // null is returned instead of a wrapped address.
        assertNull(IpAddress.newAndIncrement(ip("255.255.255.255")));
        assertNull(IpAddress.newAndDecrement(ip("0.0.0.0")));
    }

    @Test
    public void textForms() throws Exception
    {
        assertEquals("192.168.0.1", IpAddress.toString(ip("192.168.0.1")));
        // toString writes all eight groups in lowercase hex without leading zeros and never
        // compresses zero runs.
        assertEquals("2001:db8:0:0:1:0:0:1", IpAddress.toString(ip("2001:db8::1:0:0:1")));
        // the first of two equal zero runs is compressed
        assertEquals("2001:db8::1:0:0:1", IpAddress.toRFCString(ip("2001:db8::1:0:0:1")));
        // The zero runs here are two groups and three groups long, so the longer one (groups 5 to
        // 7) becomes "::".
        assertEquals("2001:0:0:1::1", IpAddress.toRFCString(ip("2001:0:0:1:0:0:0:1")));
        // A 16-byte all-zero array is a single run covering everything, so only "::" remains.
        assertEquals("::", IpAddress.toRFCString(new byte[16]));
        assertEquals("::1", IpAddress.toRFCString(ip("::1")));
        // A single zero group is written as 0 and is not compressed.
        assertEquals("2001:db8:0:1:1:1:1:1", IpAddress.toRFCString(ip("2001:db8:0:1:1:1:1:1")));
    }

    @Test
    public void bigIntegerRoundTripKeepsHighAddresses() throws Exception
    {
        byte[] v4 = ip("200.1.2.3");
        // 200·2^24 + 1·2^16 + 2·2^8 + 3 = 3355443200 + 65536 + 512 + 3 = 3355509251. This is above
        // Integer.MAX_VALUE, so it only survives if the first byte is read unsigned. The round
        // trip then checks that the conversion back keeps 4 bytes.
        assertEquals(3355509251L, IpAddress.convertIp4AddresToBigInt(v4).longValue());
        assertArrayEquals(v4, IpAddress.convertBigIntToIp4Address(IpAddress.convertIp4AddresToBigInt(v4)));
        byte[] v6 = ip("ffff::1");
        // A leading ffff group gives the top byte 0xff, which tests that the high bit comes back
        // on the 16-byte round trip.
        assertArrayEquals(v6, IpAddress.convertBigIntToIp6Address(IpAddress.convertIp6AddresToBigInt(v6)));
    }

    @Test
    public void reusedInstanceIsKeptAsMapKeyOnlyThroughClone() throws Exception
    {
        // the flow parsers fill one instance per record; FlowAnalyzer keeps a clone as key
        byte[] buffer = ip("10.0.0.1");
        IpAddress reused = new IpAddress(buffer);
        Map<IpAddress, String> map = new HashMap<>();
        // The clone gets its own array, as the next line checks. A key that shared buffer would
        // change its contents, and so its hash, after the copy below.
        IpAddress key = reused.clone();
        assertNotSame(buffer, key.address);
        map.put(key, "a");
        System.arraycopy(ip("10.0.0.2"), 0, buffer, 0, 4);
        assertNull(map.get(reused));
        assertEquals("a", map.get(new IpAddress(ip("10.0.0.1"))));
        // After clear the instance equals ZERO_ADDRESS.
        reused.clear();
        assertEquals(IpAddress.ZERO_ADDRESS, reused);
    }
}
