/*
 * Decodes NetFlow version 1, 5 and 7 export packets into a preallocated set of NetFlowRecord
 * objects, which are refilled on each call rather than newly allocated. parsePacket handles one
 * packet that fills the buffer from index 0 to its limit. next walks a buffer of back-to-back
 * entries, each an 8-byte time followed by a packet, and fills records one after another. Both set
 * size to the number of records filled, and both need the preallocation to hold every flow in the
 * input.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class NetFlowArray
    extends FlowArray<NetFlowRecord>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * size is the number of records to preallocate and must be positive.
     */
    public NetFlowArray( int size )
    {
        super( create( size ) );
    }

    private static final List<NetFlowRecord> create( int size )
    {
        if( size <= 0 )
        {
            throw new IllegalArgumentException( String.valueOf( size ) );
        }
        List<NetFlowRecord> recordList = new ArrayList<NetFlowRecord>( size );
        for( int i = 0; i < size; i++ )
        {
            recordList.add( new NetFlowRecord() );
        }
        return recordList;
    }

    /**
     * Reads the header at absolute index 0, not at the position, and stamps each record with
     * millis. An unknown version empties the array but still returns true; false is returned only
     * when the packet length does not match the header.
     */
    public final boolean parsePacket( final ByteBuffer readBuffer, long millis )
    {
        int bufferPosition = readBuffer.position();
        try
        {
            int version = readBuffer.getShort( 0 ) & 0xFFFF;
            int flowCount = readBuffer.getShort( 2 ) & 0xFFFF;

            if( version != 1 && version != 5 && version != 7 )
            {
                logger.error( "Invalid netflow version: " + version );
                size = 0;
            }
            else
            {
                // Header size and per-record size for each version; v7 records are 4 bytes longer
                // than v1 and v5 records.
                int flowsStart, flowLength;
                switch( version )
                {
                    case 1:
                        flowsStart = 16;
                        flowLength = 48;
                        break;

                    case 5:
                        flowsStart = 24;
                        flowLength = 48;
                        break;

                    case 7:
                        flowsStart = 24;
                        flowLength = 52;
                        break;

                    default:
                        logger.error( "Invalid netflow version: " + version );
                        return false;
                }

                // The packet must fill the buffer exactly: a v5 packet with 30 flows needs 24 + 48
                // * 30 = 1464 bytes up to the limit.
                if( flowsStart + flowLength * flowCount != readBuffer.limit() )
                {
                    logger.error( "Corrupted packet length" );
                    return false;
                }

                int offset = flowsStart;
                for( int j = 0; j < flowCount; j++ )
                {
                    NetFlowRecord rec = array[j];
                    rec.fillData( readBuffer, offset );
                    rec.milliseconds = millis;
                    offset += flowLength;
                }
                size = flowCount;
            }
        }
        finally
        {
            // fillData moves the buffer position, so it is put back here on every path.
            readBuffer.position( bufferPosition );
        }
        return true;
    }

    /**
     * Returns the offset just past the last entry consumed, or the buffer limit when an entry is
     * cut short; records from entries already consumed are kept.
     */
    public int next( final ByteBuffer readBuffer )
    {
        int offset = readBuffer.position();
        int arrayOffset = 0;
        final int limit = readBuffer.limit() - 1;

        size = 0;

        while( offset < limit )
        {
            // Entry layout is an 8-byte time, then the packet header. Example: a v5 entry at 0
            // with 2 flows has its header at 8, records at 32 and 80, and the next entry at 128.
            long millis = readBuffer.getLong( offset );
            offset += 8;
            int version = readBuffer.getShort( offset ) & 0xFFFF;
            int flowCount = readBuffer.getShort( offset + 2 ) & 0xFFFF;

            int flowsStart, flowLength;
            switch( version )
            {
                case 1:
                    flowsStart = 16;
                    flowLength = 48;
                    break;
                case 5:
                    flowsStart = 24;
                    flowLength = 48;
                    break;
                case 7:
                    flowsStart = 24;
                    flowLength = 52;
                    break;

                // On an unknown version, size keeps the count of records filled so far,
                // diagnostics are logged and a RuntimeException is thrown.
                default:
                    size = arrayOffset;
                    if( offset - 20 > 0 )
                    {
                        logger.fatal( "1111offset=" + offset );
                        logger.fatal( "1111limit=" + limit );
                        logger.fatal( readBuffer.position() );
                        byte[] b = new byte[72];
                        readBuffer.mark();
                        readBuffer.position( offset - 72 );
                        readBuffer.get( b );
                        logger.fatal( Utils.bytesToHexString( b ) );
                        Arrays.fill( b, (byte) -1 );
                        readBuffer.get( b );
                        logger.fatal( Utils.bytesToHexString( b ) );
                        readBuffer.reset();
                        logger.fatal( array[size - 1] );
                        logger.fatal( "" );
                        logger.fatal( array[arrayOffset] );
                        logger.fatal( "" );
                        logger.fatal( array[arrayOffset - 30] );
                        logger.fatal( array[arrayOffset - 5] );
                        logger.fatal( array[arrayOffset - 4] );
                        logger.fatal( array[arrayOffset - 3] );
                        logger.fatal( array[arrayOffset - 2] );
                        logger.fatal( array[arrayOffset - 1] );
                    }
                    throw new RuntimeException();
            }
            offset += flowsStart;

            // limit is one less than the buffer limit, so this tests whether the last record byte
            // would fall past the end; the rest of the buffer is then abandoned and the buffer
            // limit is returned.
            if( offset + flowLength * flowCount - 1 > limit )
            {
                logger.error( "Corrupted packet at offset: " + ( offset - flowsStart ) + " [flowLength=" + flowLength
                    + ", flowCount=" + flowCount + ", limit=" + limit + "]" );
                offset = limit + 1;
                break;
            }

            // Local end index for this entry's records; it shadows the size field, which is set
            // only after the loop.
            int size = arrayOffset + flowCount;
            for( int i = arrayOffset; i < size; i++ )
            {
                NetFlowRecord rec = array[i];
                rec.fillData( readBuffer, offset );
                rec.milliseconds = millis;
                offset += flowLength;
            }
            arrayOffset += flowCount;
        }
        this.size = arrayOffset;

        // The buffer position is left wherever the last fillData put it, so callers continue from
        // this returned offset.
        return offset;
    }
}
