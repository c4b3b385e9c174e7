/*
 * Filters SE NAT log records, each a block of external ports assigned to an internal address for
 * an interval, and writes the matching records as tab-separated rows. process reads the fields at
 * template offsets, turns timestamps into milliseconds and passes them to the filtering process.
 * That method applies time overlap, external address and port-block checks before calling
 * processFilter, which the export subclass implements. A zero time bound, a null address or a null
 * port array turns that check off.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.bgbilling.kernel.network.flow.Netflow9Processor;
import ru.seltevo.common.inet.IpAddress;

abstract class SeNatLogProcessor
    implements Netflow9Processor
{
    /**
     * Zero means no bound, as set by NatLogProcessor.export.
     */
    final long timeFromMillis;
    final long timeToMillis;
    final byte[] extAddress;
    /**
     * Null means no port filter; the constructor turns an empty set into null.
     */
    final int[] extPorts;

    public SeNatLogProcessor( long timeFromMillis, long timeToMillis, byte[] extAddress, Set<Integer> extPorts )
    {
        this.timeFromMillis = timeFromMillis;
        this.timeToMillis = timeToMillis;
        this.extAddress = extAddress;
        if( extPorts == null || extPorts.size() == 0 )
        {
            this.extPorts = null;
        }
        else
        {
            this.extPorts = new int[extPorts.size()];
            int pos = 0;
            for( Integer port : extPorts )
            {
                this.extPorts[pos++] = port;
            }
        }
    }

    @Override
    public void process( final ByteBuffer readBuffer, final int offset, final long millis, final NetFlow9Template template )
        throws Exception
    {
        if( !template.seNatLog )
        {
            return;
        }

        // Each field is read at an absolute position from offset; a field the template lacks keeps
        // its default of 0 or null.
        readBuffer.position( offset );

        int assignSec = 0;
        int unassignSec = 0;
        byte[] intAddr = null;
        byte[] extAddr = null;
        int extPortFirst = 0;
        int extPortLast = 0;

        if( template.natLogFieldIdxContextId.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxContextId.offset );
            readBuffer.getInt();
        }
        if( template.natLogFieldIdxAssignTsSec.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxAssignTsSec.offset );
            assignSec = readBuffer.getInt();
        }
        if( template.natLogFieldIdxUnassignTsSec.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxUnassignTsSec.offset );
            unassignSec = readBuffer.getInt();
        }
        if( template.natLogFieldIdxIpv4IntAddr.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxIpv4IntAddr.offset );
            intAddr = new byte[template.natLogFieldIdxIpv4IntAddr.length];
            readBuffer.get( intAddr );
        }
        if( template.natLogFieldIdxIpv4ExtAddr.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxIpv4ExtAddr.offset );
            extAddr = new byte[template.natLogFieldIdxIpv4ExtAddr.length];
            readBuffer.get( extAddr );
        }
        if( template.natLogFieldIdxExtPortFirst.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxExtPortFirst.offset );
            // Masked to unsigned, so a short of -1 becomes port 65535.
            extPortFirst = readBuffer.getShort() & 0xFFFF;
        }
        if( template.natLogFieldIdxExtPortLast.init )
        {
            readBuffer.position( offset + template.natLogFieldIdxExtPortLast.offset );
            extPortLast = readBuffer.getShort() & 0xFFFF;
        }
        // Seconds become milliseconds, and 999 is added to unassign so the interval covers its
        // whole last second: 100 s becomes 100999 ms.
        process( millis, assignSec * 1000L, unassignSec * 1000L + 999L, intAddr, extAddr, extPortFirst, extPortLast );
    }

    protected void process( long millis, long assingMillis, long unassignMillis,
        byte[] intAddress, byte[] extAddress, int extPortFirst, int extPortLast )
        throws Exception
    {
        // отсекаем записи не попавшие в фильтр по времени
        if( (timeFromMillis != 0 && timeFromMillis > unassignMillis) || (timeToMillis != 0 && timeToMillis < assingMillis) )
        {
            return;
        }

        // отсекаем записи не попавшие в фильтр по внешнему адресу
        if( this.extAddress != null && !IpAddress.equals( this.extAddress, extAddress ) )
        {
            return;
        }
        // Keeps the block if any filter port lies within first to last inclusive. Example: ports
        // {80} against the block 1024 to 2047 drop the record.
        if( extPorts != null )
        {
            boolean find = false;
            for( int i = 0, size = extPorts.length; i < size; i++ )
            {
                int port = extPorts[i];
                if( extPortFirst <= port && extPortLast >= port )
                {
                    find = true;
                    break;
                }
            }
            if( find == false )
            {
                return;
            }
        }
        processFilter( millis, assingMillis, unassignMillis, intAddress, extAddress, extPortFirst, extPortLast );
    }

    protected abstract void processFilter( long millis, long assingMillis, long unassignMillis,
        byte[] intAddress, byte[] extAddress, int extPortFirst, int extPortLast )
        throws IOException;

    public static class ExportSENatLogProcessor
        extends SeNatLogProcessor
    {
        /**
         * One Date is reused for every formatted timestamp instead of allocating one per row.
         */
        final Date utilDate = new Date();
        final Writer writer;
        final DateFormat format;

        public ExportSENatLogProcessor( NatLogExportParameters exportParameters, final Writer writer,
            final DateFormat format )
            throws IOException
        {
            // Copies the millisecond bounds already computed by export, so they must be set before
            // this delegate is built.
            super( exportParameters.timeFromMillis, exportParameters.timeToMillis,
                exportParameters.address, exportParameters.ports );
            this.writer = writer;
            this.format = format;

            // header
            writer.write( "Record time" );
            writer.write( '\t' );
            writer.write( "Assign time" );
            writer.write( '\t' );
            writer.write( "Unassign time" );
            writer.write( '\t' );
            writer.write( "Int. address" );
            writer.write( '\t' );
            writer.write( "Ext. address" );
            writer.write( '\t' );
            writer.write( "Ext. port first" );
            writer.write( '\t' );
            writer.write( "Ext. port last" );
            writer.write( '\n' );
        }

        @Override
        protected void processFilter( long millis, long assingMillis, long unassignMillis,
            byte[] intAddress, byte[] extAddress, int extPortFirst, int extPortLast )
            throws IOException
        {
            // With a format, the three timestamps are formatted in its time zone; otherwise they
            // are raw epoch milliseconds.
            if( format != null )
            {
                utilDate.setTime( millis );
                writer.write( format.format( utilDate ) );
                writer.write( '\t' );
                utilDate.setTime( assingMillis );
                writer.write( format.format( utilDate ) );
                writer.write( '\t' );
                utilDate.setTime( unassignMillis );
                writer.write( format.format( utilDate ) );
            }
            else
            {
                writer.write( String.valueOf( millis ) );
                writer.write( '\t' );
                writer.write( String.valueOf( assingMillis ) );
                writer.write( '\t' );
                writer.write( String.valueOf( unassignMillis ) );
            }
            writer.write( '\t' );
            writer.write( IpAddress.toString( intAddress ) );
            writer.write( '\t' );
            writer.write( IpAddress.toString( extAddress ) );
            writer.write( '\t' );
            writer.write( String.valueOf( extPortFirst ) );
            writer.write( '\t' );
            writer.write( String.valueOf( extPortLast ) );
            writer.write( '\n' );
        }
    }
}
