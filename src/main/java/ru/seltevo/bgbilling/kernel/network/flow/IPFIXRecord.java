/*
 * Decodes one IPFIX data record laid out by a NetFlow9Template into the flow fields inherited from
 * Data: addresses, ports, interfaces, next hop, octets, ToS and protocol. fillData picks one of
 * two paths. Fixed-length templates are read by each item's precomputed offset from the record
 * start. Templates with variable-length fields are walked item by item, with fill dispatching on
 * the element type. Address fields point at reusable per-record byte arrays, so they change
 * whenever the record is refilled. Where the template carries a post-NAT destination address or
 * port, a non-zero value takes precedence over the plain destination.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;

import ru.seltevo.common.inet.IpAddress;

public class IPFIXRecord
        extends Data
{
    /**
     * Four zero bytes, used both to test for an unset IPv4 address and to clear one.
     */
    private static final byte[] ZERO = new byte[4];
    /**
     * Holds the post-NAT destination read by fill for type 226. Case 12 later compares against it
     * to decide whether the plain destination may be used.
     */
    private final byte[] postNatDestinationAddress = new byte[4];

    public IPFIXRecord()
    {
        super();
    }

    /**
     * Returns the number of bytes the record occupies. A non-negative dataLength marks a fixed
     * layout and is returned as is; otherwise the length is measured while walking the fields.
     */
    public int fillData(final ByteBuffer buffer, final NetFlow9Template template)
    {
        if (template.dataLength >= 0)
        {
            fillDataWithoutVariableLength(buffer, template);
            return template.dataLength;
        }
        else
        {
            return fillDataWithVariableLength(buffer, template);
        }
    }

    /**
     * Reads each field only when the template has it, and sets an absent field to zero so no value
     * carries over from the record previously held in this object.
     */
    private void fillDataWithoutVariableLength(final ByteBuffer buffer, final NetFlow9Template template)
    {
        final int basePos = buffer.position();

        fillSrcAddress(buffer, template, basePos);
        // The returned flag tells whether a non-zero post-NAT destination address was used, which
        // then selects the post-NAT port below.
        boolean postNatDest = fillDstAddress(buffer, template, basePos);

        if (template.ip4NextHopItem.init)
            nextHop = buffer.getInt(basePos + template.ip4NextHopItem.offset) & 0xFFFFFFFFL;
        else
            nextHop = 0L;
        if (template.inSnmpIfaceItem.init)
            inputInterface = buffer.getShort(basePos + template.inSnmpIfaceItem.offset) & 0xFFFF;
        else
            inputInterface = 0;
        if (template.outSnmpIfaceItem.init)
            outputInterface = buffer.getShort(basePos + template.outSnmpIfaceItem.offset) & 0xFFFF;
        else
            outputInterface = 0;
        // Only 4- and 8-byte counters are decoded; the 4-byte value is masked to stay
        // non-negative.
        if (template.inOctetsItem.init)
        {
            int len = template.inOctetsItem.length;
            if (len == 4)
            {
                octets = buffer.getInt(basePos + template.inOctetsItem.offset) & 0xFFFFFFFFL;
            }
            else if (len == 8)
            {
                octets = buffer.getLong(basePos + template.inOctetsItem.offset) & 0xFFFFFFFFFFFFFFFFL;
            }
        }
        else
            octets = 0L;
        if (template.l4SrcPortItem.init)
            srcPort = buffer.getShort(basePos + template.l4SrcPortItem.offset) & 0xFFFF;
        else
            srcPort = 0;
        // With a post-NAT address in use, the translated port wins unless it is 0, in which case
        // the plain destination port is used instead.
        if (postNatDest && template.hslNatLogFieldTranslatedDestinationPort.init)
        {
            dstPort = buffer.getShort(basePos + template.hslNatLogFieldTranslatedDestinationPort.offset) & 0xFFFF;
            if (dstPort == 0 && template.l4DstPortItem.init)
            {
                dstPort = buffer.getShort(basePos + template.l4DstPortItem.offset) & 0xFFFF;
            }
        }
        else if (template.l4DstPortItem.init)
            dstPort = buffer.getShort(basePos + template.l4DstPortItem.offset) & 0xFFFF;
        else
            dstPort = 0;
        if (template.srcTosBytesItem.init)
            diffServ = buffer.get(basePos + template.srcTosBytesItem.offset) & 0xFF;
        else
            diffServ = 0;

        if (template.protocolItem.init)
            protocol = buffer.get(basePos + template.protocolItem.offset) & 0xFF;
        else
            protocol = 0;
    }

    /**
     * Prefers the IPv4 source, but falls back to the IPv6 source when the template has both and
     * the IPv4 value is 0.0.0.0. With neither present, the source becomes a zeroed IPv4 array.
     */
    private void fillSrcAddress(final ByteBuffer buffer, final NetFlow9Template template, final int basePos)
    {
        if (template.ip4SrcAddressItem.init)
        {
            buffer.position(basePos + template.ip4SrcAddressItem.offset);
            buffer.get(ipv4SrcAddress, 0, 4);
            if (!template.ip6SrcAddressItem.init || !IpAddress.equals(ipv4SrcAddress, IpAddress.ZERO_ADDRESS.address))
            {
                srcAddress.address = ipv4SrcAddress;
                return;
            }
        }

        if (template.ip6SrcAddressItem.init)
        {
            srcAddress.address = ipv6SrcAddress;
            buffer.position(basePos + template.ip6SrcAddressItem.offset);
            buffer.get(srcAddress.address, 0, 16);
            return;
        }
        srcAddress.address = ipv4SrcAddress;
        System.arraycopy(ZERO, 0, srcAddress.address, 0, 4);
    }

    /**
     * Order of preference: a non-zero post-NAT IPv4 destination, then a plain IPv4 destination,
     * then IPv6, then zeroed IPv4. Returns true only in the first case.
     */
    private boolean fillDstAddress(final ByteBuffer buffer, final NetFlow9Template template, final int basePos)
    {
        boolean postNatDest = false;

        if (template.hslNatLogFieldTranslatedDestinationIPv4Addr.init)
        {
            buffer.position(basePos + template.hslNatLogFieldTranslatedDestinationIPv4Addr.offset);
            buffer.get(ipv4DstAddress, 0, 4);
            // An all-zero translated address means no NAT happened, so the plain destination
            // fields are consulted instead.
            if (!IpAddress.equals(ipv4DstAddress, ZERO))
            {
                dstAddress.address = ipv4DstAddress;
                postNatDest = true;
            }
        }

        if (!postNatDest)
        {
            if (template.ip4DstAddressItem.init)
            {
                buffer.position(basePos + template.ip4DstAddressItem.offset);
                buffer.get(ipv4DstAddress, 0, 4);
                if (!template.ip6DstAddressItem.init || !IpAddress.equals(ipv4DstAddress, ZERO))
                {
                    dstAddress.address = ipv4DstAddress;
                    return postNatDest;
                }
            }

            if (template.ip6DstAddressItem.init)
            {
                dstAddress.address = ipv6DstAddress;
                buffer.position(basePos + template.ip6DstAddressItem.offset);
                buffer.get(dstAddress.address, 0, 16);
                return postNatDest;
            }
            dstAddress.address = ipv4DstAddress;
            System.arraycopy(ZERO, 0, dstAddress.address, 0, 4);
        }

        return postNatDest;
    }

    /**
     * Address buffers and scalar fields are set to defaults first, because fill only writes the
     * fields present and may keep these defaults.
     */
    private int fillDataWithVariableLength(final ByteBuffer buffer, final NetFlow9Template template)
    {
        if (template.ip6SrcAddressItem.init)
        {
            if (template.ip4DstAddressItem.init)
            {
                srcAddress.address = ipv4SrcAddress;
                System.arraycopy(ZERO, 0, srcAddress.address, 0, 4);
            }
            else
            {
                srcAddress.address = ipv6SrcAddress;
            }
        }
        else
        {
            srcAddress.address = ipv4SrcAddress;
            if (!template.ip4SrcAddressItem.init)
                System.arraycopy(ZERO, 0, srcAddress.address, 0, 4);
        }
        // With both destination families in the template, a zeroed IPv4 destination is the default
        // until fill finds a non-zero IPv6 value.
        if (template.ip6DstAddressItem.init)
        {
            if (template.ip4DstAddressItem.init)
            {
                dstAddress.address = ipv4DstAddress;
                System.arraycopy(ZERO, 0, dstAddress.address, 0, 4);
            }
            else
            {
                dstAddress.address = ipv6DstAddress;
            }
        }
        else
        {
            dstAddress.address = ipv4DstAddress;
            if (!template.ip4DstAddressItem.init)
                System.arraycopy(ZERO, 0, dstAddress.address, 0, 4);
        }

        // Reset before the walk so fields missing from this template do not keep values from the
        // previous record.
        nextHop = 0L;
        inputInterface = 0;
        outputInterface = 0;
        octets = 0L;
        srcPort = 0;
        dstPort = 0;
        diffServ = 0;
        protocol = 0;

        final int basePos = buffer.position();
        int pos = basePos;

        // Items are visited in template order, and pos advances by each item's length whether or
        // not fill uses the item.
        for (int i = 0; i < template.items.length; i++)
        {
            NetFlow9Template.NetFlow9TemplateItem item = template.items[i];
            if (item.init)
            {
                fill(template, item, buffer, pos);
            }
            // variable-length field: 1-byte length, or 255 followed by a 2-byte length
            if (item.length == -1)
            {
                int len = buffer.get(pos) & 0xFF;
                if (len == 255)
                {
                    pos++;
                    len = buffer.getShort(pos) & 0xFFFF;
                    pos = pos + len + 2;
                }
                else
                    pos = pos + len + 1;
            }
            else
                pos += item.length;
        }

        // Example: items of lengths 4 and 2 plus a variable field whose first byte is 5 give 4 + 2
        // + 6 = 12 bytes.
        return pos - basePos;
    }

    /**
     * Fields that depend on each other rely on template order. Case 12 reads the post-NAT address
     * stored by case 226, and case 11 checks the port case 228 may already have set.
     */
    private void fill(final NetFlow9Template template, final NetFlow9Template.NetFlow9TemplateItem item,
            final ByteBuffer buffer, final int pos)
    {
        switch (item.type)
        {
            case 226: // post-NAT destination IPv4 address
            {
                assert item == template.hslNatLogFieldTranslatedDestinationIPv4Addr;
                buffer.position(pos);
                buffer.get(postNatDestinationAddress, 0, 4);
                // Only a non-zero translated address replaces the destination; the bytes are
                // copied into the IPv4 destination array rather than aliasing this field.
                if (!IpAddress.equals(postNatDestinationAddress, ZERO))
                {
                    dstAddress.address = ipv4DstAddress;
                    System.arraycopy(postNatDestinationAddress, 0, dstAddress.address, 0, 4);
                }
                break;
            }
            case 228: // post-NAT destination port
            {
                assert item == template.hslNatLogFieldTranslatedDestinationPort;
                // A zero translated port leaves dstPort alone, so case 11 can still fill it.
                int dstPort = buffer.getShort(pos) & 0xFFFF;
                if (dstPort != 0)
                    this.dstPort = dstPort;
                break;
            }
            case 1: // octets
            {
                assert item == template.inOctetsItem;
                int len = template.inOctetsItem.length;
                if (len == 4)
                    octets = buffer.getInt(pos) & 0xFFFFFFFFL;
                else if (len == 8)
                    octets = buffer.getLong(pos) & 0xFFFFFFFFFFFFFFFFL;
                break;
            }
            case 8:
                assert item == template.ip4SrcAddressItem;
                buffer.position(pos);
                buffer.get(ipv4SrcAddress, 0, 4);
                if (!template.ip6SrcAddressItem.init || !IpAddress.equals(ipv4SrcAddress, IpAddress.ZERO_ADDRESS.address))
                {
                    srcAddress.address = ipv4SrcAddress;
                    return;
                }
                break;
            case 15:
                assert item == template.ip4NextHopItem;
                nextHop = buffer.getInt(pos) & 0xFFFFFFFFL;
                break;
            case 12:
                // The plain IPv4 destination is read only when there is no post-NAT address field,
                // or the stored post-NAT address is all zero.
                if (!template.hslNatLogFieldTranslatedDestinationIPv4Addr.init
                        || IpAddress.equals(ZERO, postNatDestinationAddress))
                {
                    assert item == template.ip4DstAddressItem;
                    buffer.position(pos);
                    buffer.get(ipv4DstAddress, 0, 4);
                    if (!template.ip6DstAddressItem.init || !IpAddress.equals(ipv4DstAddress, IpAddress.ZERO_ADDRESS.address))
                    {
                        dstAddress.address = ipv4DstAddress;
                        return;
                    }
                }
                break;
            case 10:
                assert item == template.inSnmpIfaceItem;
                inputInterface = buffer.getShort(pos) & 0xFFFF;
                break;
            case 14:
                assert item == template.outSnmpIfaceItem;
                outputInterface = buffer.getShort(pos) & 0xFFFF;
                break;
            case 7:
                assert item == template.l4SrcPortItem;
                srcPort = buffer.getShort(pos) & 0xFFFF;
                break;
            case 11:
                // The plain destination port is taken when there is no translated port field, or
                // dstPort is still 0 from the reset or a zero translated port.
                if (!template.hslNatLogFieldTranslatedDestinationPort.init || this.dstPort == 0)
                {
                    assert item == template.l4DstPortItem;
                    this.dstPort = buffer.getShort(pos) & 0xFFFF;
                }
                break;
            case 5:
                assert item == template.srcTosBytesItem;
                diffServ = buffer.get(pos) & 0xFF;
                break;
            case 4:
                assert item == template.protocolItem;
                protocol = buffer.get(pos) & 0xFF;
                break;
            case 27:
                assert item == template.ip6SrcAddressItem;
                buffer.position(pos);
                buffer.get(ipv6SrcAddress, 0, 16);
                if (!template.ip4SrcAddressItem.init
                        || !IpAddress.equals(ipv6SrcAddress, IpAddress.IPV6_ZERO_ADDRESS.address))
                {
                    srcAddress.address = ipv6SrcAddress;
                    return;
                }
                break;
            case 28:
                assert item == template.ip6DstAddressItem;
                buffer.position(pos);
                buffer.get(ipv6DstAddress, 0, 16);
                // A non-zero IPv6 destination wins even over an IPv4 or post-NAT destination
                // already chosen; a zero one is used only when the template has no IPv4
                // destination of either kind.
                if ((!template.ip4DstAddressItem.init && !template.hslNatLogFieldTranslatedDestinationIPv4Addr.init)
                        || !IpAddress.equals(ipv6DstAddress, IpAddress.IPV6_ZERO_ADDRESS.address))
                    dstAddress.address = ipv6DstAddress;
                break;
        }
    }
}
