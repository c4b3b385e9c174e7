/*
 * Holds the fields of one traffic flow record, with fixed IPv4 and IPv6 byte buffers that the
 * IpAddress objects can point into, so a record can be refilled without allocating. Getters expose
 * the raw fields, copy moves one record's values into another while reusing the target's buffers,
 * and toString renders a one-line summary.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.common.inet.IpAddress;

/**
    base class for flow data on protocols
 */
public abstract class Data
{
    /**
     * Preallocated per instance; copy points srcAddress and dstAddress at either the IPv4 or the
     * IPv6 pair.
     */
    public final byte[] ipv4SrcAddress = new byte[4];
    public final byte[] ipv4DstAddress = new byte[4];
    public final byte[] ipv6SrcAddress = new byte[16];
    public final byte[] ipv6DstAddress = new byte[16];
    public final IpAddress srcAddress = new IpAddress();
    public final IpAddress dstAddress = new IpAddress();
    public int srcPort;
    public int dstPort;
    public long nextHop;
    public int inputInterface;
    public int outputInterface;
    public long packets;
    public long octets;
    public long first; // time of begin flow
    public long last;  // time of end flow
    public long milliseconds;
    public int  diffServ; // diffserv value
    public int protocol; // protocol value

    public int getProtocol()
    {
        return protocol;
    }

    public long getSrcAddress()
    {
        return ((ipv4SrcAddress[0] & 0xFFL) << 24) |
            ((ipv4SrcAddress[1] & 0xFFL) << 16) |
            ((ipv4SrcAddress[2] & 0xFFL) <<  8) |
            (ipv4SrcAddress[3] & 0xFFL);
    }

    public IpAddress getSrcIpAddress()
    {
        return srcAddress;
    }

    public IpAddress getDstIpAddress()
    {
        return dstAddress;
    }

    public int getSrcPort()
    {
        return srcPort;
    }

    /**
     * Same packing as getSrcAddress, over the destination buffer.
     */
    public long getDstAddress()
    {
        return ((ipv4DstAddress[0] & 0xFFL) << 24) |
            ((ipv4DstAddress[1] & 0xFFL) << 16) |
            ((ipv4DstAddress[2] & 0xFFL) <<  8) |
            (ipv4DstAddress[3] & 0xFFL);
    }

    public int getDstPort()
    {
        return dstPort;
    }

    public long getNextHop()
    {
        return nextHop;
    }

    public int getInputInterface()
    {
        return inputInterface;
    }

    public int getOutputInterface()
    {
        return outputInterface;
    }

    public long getPackets()
    {
        return packets;
    }

    public long getOctets()
    {
        return octets;
    }

    public long getFirst()
    {
        return first;
    }

    public long getLast()
    {
        return last;
    }

    public long getMilliseconds()
    {
        return milliseconds;
    }

    public int getDiffServ()
    {
        return diffServ;
    }

    /**
     * Copies thiz into data, choosing the family from the source address length only: 4 picks the
     * IPv4 buffers, and any other length picks the IPv6 ones. The destination address must be the
     * same size, and both source arrays must hold at least as many bytes as are copied, or
     * arraycopy throws.
     */
    public static final void copy(final Data data, final Data thiz)
    {
        if( thiz.srcAddress.address.length == 4 )
        {
            data.srcAddress.address = data.ipv4SrcAddress;
            data.dstAddress.address = data.ipv4DstAddress;

            System.arraycopy( thiz.srcAddress.address, 0, data.srcAddress.address, 0, 4 );
            System.arraycopy( thiz.dstAddress.address, 0, data.dstAddress.address, 0, 4 );
        }
        else
        {
            data.srcAddress.address = data.ipv6SrcAddress;
            data.dstAddress.address = data.ipv6DstAddress;

            System.arraycopy( thiz.srcAddress.address, 0, data.srcAddress.address, 0, 16 );
            System.arraycopy( thiz.dstAddress.address, 0, data.dstAddress.address, 0, 16 );
        }
        // Scalar fields are copied one by one, so a field added to this class needs its own line
        // here.
        data.nextHop         = thiz.nextHop;
        data.inputInterface  = thiz.inputInterface;
        data.outputInterface = thiz.outputInterface;
        data.packets         = thiz.packets;
        data.octets          = thiz.octets;
        data.first           = thiz.first;
        data.last            = thiz.last;
        data.srcPort         = thiz.srcPort;
        data.dstPort         = thiz.dstPort;
        data.diffServ        = thiz.diffServ;
        data.milliseconds    = thiz.milliseconds;
        data.protocol        = thiz.protocol;
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder(50).append( "Flow " );
        result.append( inputInterface );
        result.append( ":" );
        result.append( srcAddress.toString() );
        result.append( ":" );
        result.append( srcPort );
        result.append( " / " );
        result.append( outputInterface );
        result.append( ":" );
        result.append( dstAddress.toString() );
        result.append( ":" );
        result.append( dstPort );
        result.append( " " );
        result.append( octets );
        result.append( " ToS/DiffServ: " );
        // Prints the raw value in binary, for example 46 as 101110.
        result.append( Integer.toBinaryString( diffServ ) );
        result.append( " nextHop: " );
        result.append( IPUtils.convertLongIpToString( nextHop ) );
        return result.toString();
    }
}
