/*
 * Encodes an IPv6 prefix as a reserved byte, a prefix-length byte, and only the address bytes the
 * prefix length needs, rounded up to whole bytes. unwrapValue pads the address back out to 16
 * bytes. wrapValue leaves the reserved byte as zero and returns a buffer of that byte count plus
 * 2.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.tlv.Tlv;
import ru.seltevo.common.inet.IpNet;

public class Ipv6PrefixInfo
    extends RadiusAttributeInfo<IpNet>
{
    public Ipv6PrefixInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 21, attr, children);
    }

    public Ipv6PrefixInfo(int vendor, int code, String name, int tag, int paramTypeSize,
            int paramLengthSize, boolean continuation, boolean addAvpName,
            List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 21, tag, paramTypeSize, paramLengthSize, continuation, addAvpName, children);
    }

    @Override
    public IpNet unwrapValue(ByteBuffer bb)
    {
        bb.get(); // reserved

        int mask = bb.get() & 0xFF;

        byte[] subnet = new byte[16];
        // (mask + 7) / 8 gives 8 bytes for /64, 9 for /65 and 0 for /0. The unread tail of the
        // 16-byte array stays zero. A mask above 128 asks for more than 16 bytes and throws
        // IndexOutOfBoundsException.
        bb.get(subnet, 0, (mask + 7) / 8);

        // The relative reads above moved the position; the rewind resets it.
        bb.rewind();

        return new IpNet(subnet, mask);
    }

    @Override
    public ByteBuffer wrapValue(IpNet value)
    {
        int mask = value.getMask();

        // For a /48 prefix this copies 6 subnet bytes into an 8-byte value. getSubnet() must hold
        // at least that many bytes.
        int lenght = (mask + 7) / 8;

        byte[] result = new byte[lenght + 2];

        result[1] = (byte)(value.getMask() & 0xFF);

        System.arraycopy(value.getSubnet(), 0, result, 2, lenght);

        return ByteBuffer.wrap(result);
    }

    @Override
    public String valueToString(Tlv<?, IpNet> attribute)
    {
        return String.valueOf(attribute.getValue());
    }
}
