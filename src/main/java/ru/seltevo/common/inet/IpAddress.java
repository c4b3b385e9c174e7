package ru.seltevo.common.inet;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * IPv4 (4 bytes) or IPv6 (16 bytes) address. The array is public and may be swapped or filled in
 * place (flow parsers reuse one instance per record); equals and hashCode follow its content, so
 * an instance can serve as a map key as long as it is not changed while stored.
 */
public class IpAddress
    implements Cloneable
{
    public static final IpAddress ZERO_ADDRESS = new IpAddress(new byte[4]);
    public static final IpAddress IPV6_ZERO_ADDRESS = new IpAddress(new byte[16]);

    public byte[] address;

    public IpAddress()
    {
    }

    public IpAddress(byte[] address)
    {
        this.address = address;
    }

    /**
     * Zeroes the bytes of the current address (0.0.0.0 for IPv4).
     */
    public void clear()
    {
        if (address != null)
        {
            Arrays.fill(address, (byte)0);
        }
    }

    /**
     * Copy with its own array, for keeping an address that the owner goes on changing.
     */
    @Override
    public IpAddress clone()
    {
        // A null address stays null.
        return new IpAddress(address != null ? address.clone() : null);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(address);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares content: two instances with null arrays are equal, and a 4-byte address never
        // equals a 16-byte one.
        return obj instanceof IpAddress && Arrays.equals(address, ((IpAddress)obj).address);
    }

    @Override
    public String toString()
    {
        return toString(address);
    }

    public static boolean equals(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }

    /**
     * Unsigned comparison; a shorter address (IPv4) sorts before a longer one (IPv6).
     */
    public static int compare(byte[] a, byte[] b)
    {
        return compare(a, 0, a.length, b, 0, b.length);
    }

    public static int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength)
    {
        if (aLength != bLength)
        {
            return aLength < bLength ? -1 : 1;
        }
        for (int i = 0; i < aLength; i++)
        {
            // Bytes are signed; masking makes 128 compare above 1 rather than as -128.
            int x = a[aOffset + i] & 0xFF;
            int y = b[bOffset + i] & 0xFF;
            if (x != y)
            {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * @return a new array holding the next address, or null past the last address (all ones)
     */
    public static byte[] newAndIncrement(byte[] address)
    {
        byte[] result = address.clone();
        for (int i = result.length - 1; i >= 0; i--)
        {
            if (++result[i] != 0)
            {
                return result;
            }
        }
        return null;
    }

    /**
     * @return a new array holding the previous address, or null before the first address (all zeros)
     */
    public static byte[] newAndDecrement(byte[] address)
    {
        byte[] result = address.clone();
        for (int i = result.length - 1; i >= 0; i--)
        {
            if (result[i]-- != 0)
            {
                return result;
            }
        }
        return null;
    }

    public static BigInteger convertIp4AddresToBigInt(byte[] address)
    {
        return new BigInteger(1, address);
    }

    public static BigInteger convertIp6AddresToBigInt(byte[] address)
    {
        return new BigInteger(1, address);
    }

    public static byte[] convertBigIntToIp4Address(BigInteger value)
    {
        return toBytes(value, 4);
    }

    public static byte[] convertBigIntToIp6Address(BigInteger value)
    {
        return toBytes(value, 16);
    }

    /**
     * The low length bytes of value, big-endian.
     */
    private static byte[] toBytes(BigInteger value, int length)
    {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[length];
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, result, length - n, n);
        return result;
    }

    /**
     * IPv4 as dotted decimal, IPv6 as eight hexadecimal groups without compression.
     */
    public static String toString(byte[] address)
    {
        if (address == null)
        {
            return "null";
        }
        // Any length other than 16 is printed dotted, one decimal per byte.
        if (address.length != 16)
        {
            StringBuilder sb = new StringBuilder(address.length * 4);
            for (int i = 0; i < address.length; i++)
            {
                if (i > 0)
                {
                    sb.append('.');
                }
                sb.append(address[i] & 0xFF);
            }
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder(39);
        for (int i = 0; i < 16; i += 2)
        {
            if (i > 0)
            {
                sb.append(':');
            }
            // Lowercase hex without leading zeros: the loopback address prints as 0:0:0:0:0:0:0:1.
            sb.append(Integer.toHexString(group(address, i)));
        }
        return sb.toString();
    }

    /**
     * As toString, but IPv6 in the RFC 5952 form: the longest run of two or more zero groups
     * becomes "::".
     */
    public static String toRFCString(byte[] address)
    {
        if (address == null || address.length != 16)
        {
            return toString(address);
        }
        // bestLength starts at 1 so a single zero group stays "0"; strict > keeps the first of
        // equal runs.
        int bestStart = -1, bestLength = 1;
        for (int i = 0; i < 8; )
        {
            if (group(address, i * 2) != 0)
            {
                i++;
                continue;
            }
            int start = i;
            while (i < 8 && group(address, i * 2) == 0)
            {
                i++;
            }
            if (i - start > bestLength)
            {
                bestStart = start;
                bestLength = i - start;
            }
        }
        StringBuilder sb = new StringBuilder(39);
        for (int i = 0; i < 8; i++)
        {
            if (i == bestStart)
            {
                sb.append("::");
                // Skips the rest of the run; the separator check below then adds no ':' after
                // "::". Example: 2001:db8:0:0:0:0:0:1 gives 2001:db8::1, and all zeros give "::".
                i += bestLength - 1;
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':')
            {
                sb.append(':');
            }
            sb.append(Integer.toHexString(group(address, i * 2)));
        }
        return sb.toString();
    }

    private static int group(byte[] address, int offset)
    {
        // Big-endian 16-bit group starting at an even offset.
        return ((address[offset] & 0xFF) << 8) | (address[offset + 1] & 0xFF);
    }
}
