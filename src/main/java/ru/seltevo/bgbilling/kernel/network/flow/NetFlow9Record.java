/*
 * Fills one reusable record from a data flowset entry. Each field is found through a template item
 * that has an init flag and an offset from the entry start; the octet counter item also has a
 * length. Fields whose items are not initialised become zero, and addresses are copied into
 * per-record IPv4 or IPv6 arrays. A non-zero translated destination address replaces the plain
 * IPv4 destination and brings its translated port with it. Several reads are checked against the
 * buffer limit and give 0 when out of range.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;

import ru.seltevo.common.inet.IpAddress;

/**
 * Запись с данными NetFlow v9.
 * 
 */
public class NetFlow9Record
    extends Data
{
    /**
     * Four zero bytes, used both to clear an IPv4 address and to test whether a translated address
     * is empty.
     */
    private static final byte[] ZERO = new byte[4];
    
    /**
     * Заполнение записи.
     * 
     * @param data
     */
    public void fillData(ByteBuffer data, NetFlow9Template template)
    {
        // Every item offset is relative to the entry start, and position() calls below move the
        // buffer, so the start is captured first.
        final int position = data.position();
        
        int pos = 0;
        
        // An IPv6 source wins when the template has one; otherwise the IPv4 array is used, and it
        // is zeroed when no IPv4 source exists either.
        if (template.ip6SrcAddressItem.init)
        {
            srcAddress.address = ipv6SrcAddress;
            data.position( position + template.ip6SrcAddressItem.offset );
            data.get(srcAddress.address, 0, 16);
        }
        else
        {
            srcAddress.address = ipv4SrcAddress;
            if (template.ip4SrcAddressItem.init)
            {
                data.position( position + template.ip4SrcAddressItem.offset );
                data.get(srcAddress.address, 0, 4);
            }
            else
            {
                System.arraycopy(ZERO, 0, srcAddress.address, 0, 4);
            }
        }

        boolean postNatDest;
        if (template.ip6DstAddressItem.init)
        {
            dstAddress.address = ipv6DstAddress;
            data.position( position + template.ip6DstAddressItem.offset );
            data.get(dstAddress.address, 0, 16);
            postNatDest = false;
        }
        else
        {
            dstAddress.address = ipv4DstAddress;
            if (template.hslNatLogFieldTranslatedDestinationIPv4Addr.init) {
                pos = position + template.hslNatLogFieldTranslatedDestinationIPv4Addr.offset;
                if(pos < data.limit()){
                    data.position(position + template.hslNatLogFieldTranslatedDestinationIPv4Addr.offset);
                    data.get(dstAddress.address, 0, 4);
                }
                postNatDest = ( dstAddress.address == null || IpAddress.equals(dstAddress.address, ZERO) ) ? false : true;
            }
            else {
                postNatDest = false;
            }
        }
        if(!postNatDest){
            if (template.ip4DstAddressItem.init)
            {
                data.position( position + template.ip4DstAddressItem.offset );
                data.get(dstAddress.address, 0, 4);
            }
            else
            {
                System.arraycopy(ZERO, 0, dstAddress.address, 0, 4);
            }
        }

        // Read as an unsigned 32-bit value in a long, e.g. bytes FF FF FF FE give 4294967294
        // rather than −2.
        nextHop =
            (template.ip4NextHopItem.init) ? data
                .getInt( position + template.ip4NextHopItem.offset ) & 0xffffffffL : 0L;

        // Interface indexes are unsigned 16-bit, 0 to 65535.
        inputInterface =
            (template.inSnmpIfaceItem.init) ? data
                .getShort( position + template.inSnmpIfaceItem.offset ) & 0xffff : 0;
        
        if (template.outSnmpIfaceItem.init)
        {
            outputInterface =
                data.getShort( position + template.outSnmpIfaceItem.offset ) & 0xffff;
        }
        else
        {
            outputInterface = 0;
        }

        // Only 4- and 8-byte counters are read, chosen by the item's length; a 4-byte value is
        // widened as unsigned.
        if (template.inOctetsItem.init)
        {
            int length = template.inOctetsItem.length;
            if (length == 4)
            {
                octets =
                    data.getInt(position + template.inOctetsItem.offset) & 0xffffffffL;
            }
            else if (length == 8)
            {
                octets =
                    data.getLong(position + template.inOctetsItem.offset) & 0xffffffffffffffffL;
            }
        }
        else
        {
            octets = 0L;
        }

        // Guarded read: an offset too close to the limit yields port 0 instead of an exception.
        if (template.l4SrcPortItem.init) {
            pos = position + template.l4SrcPortItem.offset;
            srcPort =
                pos < data.limit() - 2 ? data.getShort( pos ) & 0xffff : 0;
        }
        else
        {
            srcPort = 0;
        }

        // While the translated destination is in use, its port is preferred; a zero or unreadable
        // translated port falls back to the original destination port.
        if (postNatDest && template.hslNatLogFieldTranslatedDestinationPort != null
            && template.hslNatLogFieldTranslatedDestinationPort.init)
        {
            pos = position + template.hslNatLogFieldTranslatedDestinationPort.offset;
            dstPort = pos < data.limit() - 2 ? data.getShort( pos ) & 0xffff : 0;
            if(dstPort == 0 && template.l4DstPortItem.init){
                pos = position + template.l4DstPortItem.offset;
                dstPort = pos < data.limit() - 2 ? data.getShort( pos ) & 0xffff : 0;
            }
        }
        else
        {
            dstPort =
            		template.l4DstPortItem.init ? data
                .getShort( position + template.l4DstPortItem.offset ) & 0xffff : 0;
        }

        diffServ =
            (template.srcTosBytesItem.init) ? data
                .get( position + template.srcTosBytesItem.offset ) & 0xff : 0;

        // Guarded like the source port, giving 0 when the offset is not inside the buffer.
        if (template.protocolItem.init) {
            pos = position + template.protocolItem.offset;
            protocol =
                pos < data.limit() - 1 ? data.get( pos ) & 0xff : 0;
        }
        else
        {
            protocol = 0;
        }

        // The unsigned value at entry offset 8 is multiplied by 1000, and the one at offset 12 is
        // divided by 1,000,000 and added: e.g. 1700 and 250000000 give 1700000 + 250 = 1700250.
        pos = position + 8;
        milliseconds = pos < data.limit() - 4 ? ( data
                .getInt(position + 8) & 0xffffffffL ) * 1000 : 0;

        pos = position + 12;
        milliseconds += pos < data.limit() - 4 ? ( data
                .getInt(position + 8 + 4) & 0xffffffffL ) / 1000000 : 0;
    }
}
