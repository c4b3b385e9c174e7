/*
 * Extends the generic binary data log with IP-traffic parameters and picks the flow reader or
 * writer that matches the stored format. readTLV decodes the log-type and Netflow v9 template
 * parameters from their type-length-value records. asReaderImpl then looks at the start of the
 * data stream to set the netflow9Stream flag. newReader and newWriter throw until the log is
 * inited; they dispatch on the stored IPDataLogType, and for plain IP logs the reader choice falls
 * back to that flag. The two nested parameter classes write themselves to, and read themselves
 * from, the header buffer.
 */
package ru.seltevo.bgbilling.kernel.network.datalog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.WritableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.StreamReadableChannel;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.ZLIBReadableChannel;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.IPFIXDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.IPFIXDataLogWriter;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.Netflow9DataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.Netflow9DataLogReader0;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.Netflow9DataLogWriter;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.NetflowDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.sflow.SFlowDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.snmp.SnmpDataLogReader;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;

/**
 * IP datalog.
 */
public class IPDataLog
    extends BGDataLog<IPDataLog>
    implements ReadableDataLog<BGDataLogReader<?>>, WritableDataLog<IPDataLogWriter>
{
    /**
     * Used only to report template records that fail to parse.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * TLV type under which IPDataLogType is stored; it also serves as that parameter's id.
     */
    private static final int IP_DATALOG_TYPE_ID     = 100;
    /**
     * TLV type and parameter id for the Netflow v9 template set.
     */
    private static final int NETFLOW9_TEMPLATES_ID = 110;

    /**
     * Set by checkStream and read by newReader to choose between the two Netflow readers for plain
     * IP logs; false until checkStream runs.
     */
    private boolean netflow9Stream;

    /**
     * Log type passed to the base class, and also the logType value that makes newReader use the
     * stream-based reader choice.
     */
    public static final int DATALOG_TYPE_IP = 1;

    /**
     * Key object for getParameter and setParameter; the instance actually stored is a fresh one
     * filled by readTLV.
     */
    public static final IPDataLogType IP_DATALOG_TYPE = new IPDataLogType();

    /**
     * Netflow v9 templates.
     */
    public static final Netflow9Templates NETFLOW9_TEMPLATES = new Netflow9Templates();

    /**
     * Passes the files straight to the base class, tagged with DATALOG_TYPE_IP.
     */
    public IPDataLog( int id, File file, RandomAccessFile file0, FileChannel fileChannel )
    {
        super( id, file, file0, fileChannel, DATALOG_TYPE_IP );
    }

    /**
     * Returns true when the record was consumed, and false to leave it unhandled for the caller.
     */
    @Override
    protected boolean readTLV( int type, int len, ByteBuffer readBuffer )
        throws IOException
    {
        // Base-class parameters take precedence, so a type known to the base is never
        // reinterpreted here.
        if( super.readTLV( type, len, readBuffer ) )
            return true;

        switch( type )
        {
            // Type 10 falls through to the IP_DATALOG_TYPE case, so for logs of version 4 or lower
            // it is read as the log type parameter; for later versions it is left to the caller by
            // returning false.
            case 10:
                // Only reached for type 10; later versions do not treat it as the log type.
                if( this.version > 4 )
                    return false;

            // A new instance is filled on each read, so a repeated record replaces the earlier
            // value.
            case IP_DATALOG_TYPE_ID:
            {
                IPDataLogType p = new IPDataLogType();
                // len is passed on, but IPDataLogType.read always takes exactly three bytes.
                readParameter( readBuffer, IP_DATALOG_TYPE, p, len );
                setParameter( IP_DATALOG_TYPE, p );
                break;
            }
            // Templates go through the same read-then-set sequence, so the stored map reflects the
            // last such record.
            case NETFLOW9_TEMPLATES_ID:
            {
                Netflow9Templates p = new Netflow9Templates();
                readParameter( readBuffer, NETFLOW9_TEMPLATES, p, len );
                setParameter( NETFLOW9_TEMPLATES, p );
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Extends the base reader setup with a format check of the data stream for plain IP logs.
     */
    @Override
    protected void asReaderImpl() throws IOException
    {
        // Parameters must already be loaded by the base class before the type check below can see
        // them.
        super.asReaderImpl();

        // проверка формата
        try
        {
            // A missing type parameter counts as a plain IP log.
            IPDataLogType type = getParameter( IP_DATALOG_TYPE );
            // Only plain IP logs need the stream check; the other formats are chosen directly from
            // logType in newReader.
            if( type == null || type.logType == DATALOG_TYPE_IP )
            {
                checkStream();
            }
        }
        catch( BufferUnderflowException e )
        {
            throw new IOException( "Unexpected end of stream", e );
        }
        catch( IndexOutOfBoundsException e )
        {
            throw new IOException( "Unexpected end of stream", e );
        }
    }

    /**
     * Reads ahead into the data stream to set netflow9Stream, then puts the channel back where it
     * was.
     */
    private void checkStream() throws IOException
    {
        {
            // A FINISHED value of 0 skips the check, leaving netflow9Stream as it was.
            Finished p = getParameter( FINISHED );
            if( p != null && p.get() == 0 )
                return;
        }

        Compression compresstion = getParameter( COMPRESSION );
        // Compression type 3 is not inspected, so netflow9Stream stays unchanged.
        if( compresstion.type == 3 )
            return;

        // By default the header and data share one channel; a positive DISTRIBUTED value moves the
        // data to a separate file channel.
        FileChannel fileChannel = this.fileChannel;
        Distributed distributed = getParameter( DISTRIBUTED );
        if( distributed != null && distributed.value > 0 )
        {
            fileChannel = this.dataFileChannel;
        }

        // Saved so that the read-ahead below does not shift where regular readers start.
        final long pos = fileChannel.position();

        ReadableByteChannel channel = fileChannel;
        int h = 0;
        // Type 1 is wrapped in a ZLIB decoder and type 2 in a GZIP stream, so the bytes inspected
        // are always the decompressed payload.
        if( compresstion.type == 1 )
        {
            channel = new ZLIBReadableChannel( fileChannel, ByteBuffer.allocate( this.readBufferSize ) );
        }
        else if( compresstion.type == 2 )
        {
            channel = new StreamReadableChannel( fileChannel, new GZIPInputStream( Channels.newInputStream( fileChannel ), this.readBufferSize ) );
        }
        else
        {
            channel = fileChannel;
        }
        // The check applies only when chunkSize is positive; otherwise h stays 0 and the stream
        // counts as non-v9.
        if( this.chunkSize > 0 )
        {
            // The value is only taken when all 36 bytes arrive in a single read; a shorter read
            // also leaves h at 0.
            final ByteBuffer bb = ByteBuffer.allocate( 36 );
            channel.read( bb );
            bb.flip();
            // The 16-bit big-endian value at byte offset 24 is the one compared below.
            if( bb.capacity() == bb.remaining() )
                h = bb.getShort( 24 );
        }

        // Restoring the position is required because the decompressing wrappers may have consumed
        // more than 36 bytes from the file channel.
        fileChannel.position( pos );
        channel = null;

        // Only the exact value 9 selects the Netflow v9 reader in newReader.
        if( h == 9 )
            this.netflow9Stream = true;
        else
            this.netflow9Stream = false;
    }

    /**
     * Synchronized so that the reader count checked for SNMP logs cannot change between the check
     * and the registration.
     */
    @Override
    public synchronized BGDataLogReader<?> newReader( Map<String, Object> params )
    {
        // Readers depend on parameters loaded during initialisation, so creating one earlier is
        // refused.
        if( !inited )
            throw new IllegalStateException();

        // A missing type or DATALOG_TYPE_IP sends control to the stream-flag branch at the end.
        IPDataLogType type = getParameter( IP_DATALOG_TYPE );

        // Each known non-IP format has its own reader; an unknown logType ends in a
        // RuntimeException carrying this log's description.
        if( type != null && type.logType != DATALOG_TYPE_IP )
        {
            if( type.logType == type.NETFLOW9 )
                return initReader( new Netflow9DataLogReader( this ) );

            if( type.logType == type.IPFIX )
                return initReader( new IPFIXDataLogReader( this ) );

            if( type.logType == type.SFLOW )
                return initReader( new SFlowDataLogReader( this ) );

            // An SNMP log allows one reader at a time, so a second request gets null rather than
            // an exception.
            if( type.logType == type.SNMP )
            {
                if( type.logType == type.SNMP && this.readerList.size() > 0 )
                    return null;
                return initReader( new SnmpDataLogReader( this, params ) );
            }
            throw new RuntimeException( this.toString() );
        }

        // Plain IP logs are read with the classic Netflow reader unless checkStream found a v9
        // stream.
        if( !this.netflow9Stream )
            return initReader( new NetflowDataLogReader( this ) );
        else
            return initReader( new Netflow9DataLogReader0( this ) );
    }

    /**
     * Unlike newReader, this is not synchronized, and it needs the type parameter to be present.
     */
    @Override
    public IPDataLogWriter newWriter( Map<String, Object> params )
    {
        if( !inited )
            throw new IllegalStateException();

        // SNMP logs accept a single writer and throw on a second one; NETFLOW9 and IPFIX get
        // dedicated writers, and every other type gets the generic IP writer.
        final IPDataLogType type = getParameter( IP_DATALOG_TYPE );
        if( type.logType == type.SNMP && this.writerList.size() > 0 )
            throw new IllegalStateException( "You can't create more than one writer for SNMP log!" );

        if( type.logType == type.NETFLOW9 )
            return initWriter( new Netflow9DataLogWriter( this ) );

        if( type.logType == type.IPFIX )
            return initWriter( new IPFIXDataLogWriter( this ) );

        return initWriter( new IPDataLogWriter( this ) );
    }

    /**
     * Header parameter recording the log's format as three unsigned bytes: type, subtype and
     * subtype version.
     */
    public static class IPDataLogType
        extends DataLog.Parameter<IPDataLogType>
    {
        /**
         * Format codes compared against logType; they are instance fields, so callers reach them
         * through an instance such as type.NETFLOW9.
         */
        public final int RAW = 0;
        public final int NETFLOW = 1;
        public final int SFLOW = 2;
        public final int SNMP = 3;
        public final int NETFLOW9 = 4;
        public final int IPFIX = 5;

        /**
         * Each of the three fields defaults to -1, so write throws until all of them are set.
         */
        public int logType = -1;
        public int logSubType = -1;
        public int logSubTypeVersion = -1;

        public IPDataLogType()
        {
            super( IP_DATALOG_TYPE_ID, "ipDataLogType", IPDataLogType.class );
        }

        /**
         * Record layout is the id int, then length 3, then three bytes; any value above 255 is
         * truncated by the byte cast.
         */
        @Override
        protected void write( IPDataLogType c, ByteBuffer writeBuffer )
        {
            // Refusing negative values ensures that a type left unset is never written to disk.
            if( c.logType < 0 || c.logSubType < 0 || c.logSubTypeVersion < 0 )
                throw new IllegalStateException( c.logType + " " + c.logSubType + " " + c.logSubTypeVersion );

            writeBuffer.putInt( c.id );
            writeBuffer.putInt( 3 );
            writeBuffer.put( (byte)c.logType );
            writeBuffer.put( (byte)c.logSubType );
            writeBuffer.put( (byte)c.logSubTypeVersion );
        }

        @Override
        protected IPDataLogType read( IPDataLogType c, ByteBuffer byteBuffer, int len )
        {
            // Masked to 0..255, so a byte written as 0x80 comes back as 128 rather than -128; len
            // is ignored.
            c.logType = byteBuffer.get() & 0xFF;
            c.logSubType = byteBuffer.get() & 0xFF;
            c.logSubTypeVersion = byteBuffer.get() & 0xFF;
            return c;
        }

        @Override
        public String toString()
        {
            return "IPDataLogType [" + logType + " " + logSubType + " " + logSubTypeVersion + "]";
        }
    }

    /**
     * Параметр для хранения шаблонов записи Netflow v9.
     */
    public static class Netflow9Templates
        extends DataLog.Parameter<Netflow9Templates>
    {
        /**
         * Templates keyed by templateId; null means none were stored or none could be parsed.
         */
        public Map<Integer, NetFlow9Template> templates = null;

        public Netflow9Templates()
        {
            super( NETFLOW9_TEMPLATES_ID, "netflowTemplates", Netflow9Templates.class );
        }

        /**
         * Writes nothing at all, not even the id, when there are no templates, so such a log has
         * no template record.
         */
        @Override
        protected void write( Netflow9Templates c, ByteBuffer writeBuffer )
        {
            if( c.templates == null || c.templates.size() == 0 )
                return;

            // The record length is the sum of the raw template byte arrays, which are then written
            // back to back.
            int len = 0;
            for( NetFlow9Template t : c.templates.values() )
                len += t.data.length;

            writeBuffer.putInt( c.id );
            writeBuffer.putInt( len );

            for( NetFlow9Template t : c.templates.values() )
                writeBuffer.put( t.data );
        }

        /**
         * Rebuilds the map by parsing templates one after another from a private copy of the
         * record bytes.
         */
        @Override
        protected Netflow9Templates read( Netflow9Templates c, ByteBuffer byteBuffer, int len )
        {
            Map<Integer, NetFlow9Template> templates = new HashMap<>();
            try
            {
                // Copying into a buffer of exactly len bytes means parsing starts at 0 and the
                // loop is bounded by the record length.
                ByteBuffer b = ByteBuffer.allocate( len );
                b.put( byteBuffer );
                b.rewind();

                int pos = 0;
                // Each pass repositions to the next template start; for example, templates of
                // lengths 20 and 28 in a 48-byte record are parsed at positions 0 and 20.
                while( pos < b.capacity() )
                {
                    b.position( pos );
                    NetFlow9Template t = new NetFlow9Template();
                    t.parse( b );
                    // Advancing by the parsed length, rather than by the buffer's position, keeps
                    // each template start aligned with the written layout.
                    pos += t.length;
                    // A duplicate templateId replaces the earlier entry.
                    templates.put( t.templateId, t );
                }
            }
            catch( Exception ex )
            {
                // Parse errors are logged and not rethrown; templates parsed before the error are
                // kept.
                logger.error( ex.getMessage(), ex );
            }
            // An empty result is normalised to null, matching what write treats as "nothing to
            // store".
            if( templates.size() > 0 )
                c.templates = templates;
            else
                c.templates = null;

            return this;
        }

        /**
         * Reports the template count, with 0 when the map is null.
         */
        @Override
        public String toString()
        {
            return "NetflowTemplates [" + (templates != null ? templates.size() : 0) + "]";
        }
    }
}
