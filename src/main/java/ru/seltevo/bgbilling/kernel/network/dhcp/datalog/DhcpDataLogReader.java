/*
 * Reads DHCP packets back from a DHCP data log. Each record is a millisecond timestamp followed by
 * the packet bytes.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp.datalog;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.dhcp.DhcpPacket;
import ru.seltevo.common.Utils;

public class DhcpDataLogReader
    extends BGDataLogReader<DhcpDataLog>
{
    private static final Logger log = LogManager.getLogger();

    public DhcpDataLogReader( DhcpDataLog dataLog )
    {
        super( dataLog );
        // Placing the position at capacity leaves no bytes to read, so the first read call has to
        // load a record through readNext.
        readBuffer.position( readBuffer.capacity() );
    }

    /**
     * Returns the next packet and stores its time in millis[0], which must have at least one
     * element. Returns null at the end of the log or when a record cannot be parsed.
     */
    public DhcpPacket read( long[] millis )
    {
        if( !readNext() )
            return null;

        try
        {
            millis[0] = readBuffer.getLong();
            return new DhcpPacket( readBuffer );
        }
        catch( Exception e )
        {
            // On a parse error, the unread rest and then the whole buffer are logged through a
            // duplicate. The duplicate leaves the real buffer's position untouched until it is
            // moved below.
            final ByteBuffer bb = readBuffer.duplicate();

            byte[] dd = new byte[readBuffer.remaining()];

            bb.get( dd );

            log.error( dataLog.getFile() );
            log.error( Utils.bytesToString( dd ));

            dd = new byte[readBuffer.capacity()];
            bb.clear();

            bb.get( dd );
            log.error( Utils.bytesToString( dd ) );
            log.error( "Exception", e );
            // Jumping to the limit discards the damaged bytes, so the next call starts with
            // readNext.
            readBuffer.position( readBuffer.limit() );
            return null;
        }
    }
}
