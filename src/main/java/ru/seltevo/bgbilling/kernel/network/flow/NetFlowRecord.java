/*
 * Holds one flow and fills it from a fixed-layout NetFlow v1, v5 or v7 record at a given buffer
 * index, reading every counter as an unsigned value.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;

public class NetFlowRecord extends Data
{
    public NetFlowRecord()
    {
    }

    public void fillData( final ByteBuffer byteBuffer, int position )
    {
        // The relative get calls below fill this record's own IPv4 byte arrays in place.
        srcAddress.address = ipv4SrcAddress;
        dstAddress.address = ipv4DstAddress;
        // The position is set only for the two relative address reads; all later reads are
        // absolute.
        byteBuffer.position( position );
        byteBuffer.get( srcAddress.address ); position += 4;
        byteBuffer.get( dstAddress.address ); position += 4;

        nextHop = byteBuffer.getInt( position ) & 0xFFFFFFFFL; position += 4;
        inputInterface = byteBuffer.getShort( position ) & 0xFFFF; position += 2; //inputInterface
        outputInterface = byteBuffer.getShort( position ) & 0xFFFF; position += 2;
        packets = byteBuffer.getInt( position ) & 0xFFFFFFFFL; position += 4;
        octets = byteBuffer.getInt( position ) & 0xFFFFFFFFL; position += 4;
        first = byteBuffer.getInt( position ) & 0xFFFFFFFFL; position += 4;
        last = byteBuffer.getInt( position ) & 0xFFFFFFFFL; position += 4;
        srcPort = byteBuffer.getShort( position ) & 0xFFFF; position += 2;
        dstPort = byteBuffer.getShort( position ) & 0xFFFF; position += 2;
        // skip 2 bytes
        protocol = byteBuffer.get( position + 2 ) & 0xFF;
        // Counting from the record start, bytes 36 and 37 are skipped, protocol comes from byte 38
        // and diffServ from byte 39.
        diffServ = byteBuffer.get( position + 3 ) & 0xFF;
    }
}
