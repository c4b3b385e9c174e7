/*
 * Filters simple NAT log records and writes them as 13-column tab-separated rows. process decodes
 * each record into a reused NetFlow9Record and applies the time filter. It then works out the pre-
 * and post-translation addresses and ports from the HSL fields of the template, falling back on
 * the record's own destination, and applies the address and port filters before calling
 * processFiltered. The export subclass writes the header in its constructor and one row per match.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Record;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.bgbilling.kernel.network.flow.Netflow9Processor;
import ru.seltevo.common.inet.IpAddress;

abstract class SimpleNatLogProcessor
    implements Netflow9Processor
{
    final long timeFromMillis;
    final long timeToMillis;
    final byte[] extAddress;
    final int[] extPorts;

    /**
     * One record is reused for every call, so the flow passed to processFiltered is overwritten by
     * the next record and must not be kept.
     */
    final NetFlow9Record record = new NetFlow9Record();

    public SimpleNatLogProcessor( long timeFromMillis, long timeToMillis, byte[] extAddress, Set<Integer> extPorts )
    {
        this.timeFromMillis = timeFromMillis;
        this.timeToMillis = timeToMillis;
        this.extAddress = extAddress;
        if (extPorts == null || extPorts.size() == 0)
        {
            this.extPorts = null;
        }
        else
        {
            this.extPorts = new int[ extPorts.size() ];
            int pos = 0;
            for (Integer port : extPorts)
            {
                this.extPorts[pos++] = port;
            }
        }
    }

    @Override
    public void process( final ByteBuffer readBuffer, final int offset, final long millis, final NetFlow9Template template )
        throws Exception
    {
        if( !template.natLog )
        {
            return;
        }

        readBuffer.position( offset );
        record.fillData( readBuffer, template );

        // && binds tighter than ||, so the record is kept if either the log time millis or the
        // record's own milliseconds lies within the bounds, where 0 leaves a side open. Example:
        // bounds 1000 to 2000, millis 2500 and record.milliseconds 1500 are kept.
        if( (timeFromMillis == 0 || timeFromMillis <= millis) && (timeToMillis == 0 || timeToMillis >= millis)
            || (timeFromMillis == 0 || timeFromMillis <= record.milliseconds)
            && (timeToMillis == 0 || timeToMillis >= record.milliseconds) )
        {
            byte[] postNatSourceAddress = null;
            int postNatSourcePort = 0;

            // Without this field the translated source stays null and its column is written empty.
            if( template.hslNatLogFieldTranslatedSourceIpv4Addr.init )
            {
                readBuffer.position( offset + template.hslNatLogFieldTranslatedSourceIpv4Addr.offset );
                postNatSourceAddress = new byte[ template.hslNatLogFieldTranslatedSourceIpv4Addr.length ];
                readBuffer.get( postNatSourceAddress );
            }

            byte[] destAddress = null;
            int destPort = 0;
            byte[] postNatDestAddress = null;
            int postNatDestPort = 0;

            // With a translated destination present, the pre-translation destination comes from
            // ip4DstAddressItem when the template has it; otherwise the translated address is used
            // for both.
            if( template.hslNatLogFieldTranslatedDestinationIPv4Addr.init )
            {
                readBuffer.position( offset + template.hslNatLogFieldTranslatedDestinationIPv4Addr.offset );
                postNatDestAddress = new byte[template.hslNatLogFieldTranslatedDestinationIPv4Addr.length];
                readBuffer.get( postNatDestAddress );
                if( template.ip4DstAddressItem.init )
                {
                    readBuffer.position( offset + template.ip4DstAddressItem.offset );
                    destAddress = new byte[template.ip4DstAddressItem.length];
                    readBuffer.get( destAddress );
                }
                else
                {
                    destAddress = postNatDestAddress;
                }
            }
            else
            {
                // Without a translated destination, both values come from the record's destination
                // and share the same array.
                destAddress = record.dstAddress.address;
                postNatDestAddress = destAddress;
            }

            // The address filter accepts a match on either the translated source or destAddress.
            if( extAddress == null || IpAddress.equals( extAddress, postNatSourceAddress )
                || IpAddress.equals( extAddress, destAddress ) )
            {
                if( template.hslNatLogFieldTranslatedSourcePort.init )
                {
                    // The absolute getShort leaves the buffer position unchanged, and the mask
                    // makes the port unsigned.
                    postNatSourcePort = readBuffer.getShort( offset + template.hslNatLogFieldTranslatedSourcePort.offset )
                        & 0xFFFF;
                }
                if( template.hslNatLogFieldTranslatedDestinationPort != null
                    && template.hslNatLogFieldTranslatedDestinationPort.init )
                {
                    postNatDestPort = readBuffer.getShort( offset
                        + template.hslNatLogFieldTranslatedDestinationPort.offset ) & 0xFFFF;
                    if( template.l4DstPortItem.init )
                    {
                        destPort = readBuffer
                            .getShort( offset + template.l4DstPortItem.offset ) & 0xFFFF;
                    }
                    else
                    {
                        destPort = postNatDestPort;
                    }
                }
                else
                {
                    destPort = record.dstPort;
                    postNatDestPort = destPort;
                }
                // Needs an exact match on the translated source port or on destPort; port ranges
                // are not used here.
                if( extPorts != null )
                {
                    boolean find = false;
                    for( int i = 0, size = extPorts.length; i < size; i++ )
                    {
                        if( extPorts[i] == postNatSourcePort || extPorts[i] == destPort )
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
                processFiltered( millis, record, destAddress, destPort, postNatSourceAddress, postNatSourcePort,
                    postNatDestAddress, postNatDestPort );
            }
        }
    }

    protected abstract void processFiltered( long millis, final NetFlow9Record flow, byte[] destAddress, int destPort,
        byte[] postNatSourceAddress, int postNatSourcePort,
        final byte[] postNatDestAddress, final int postNatDestPort )
        throws IOException;

    public static class ExportSimpleNatLogProcessor
        extends SimpleNatLogProcessor
    {
        final Date utilDate = new Date();
        final Writer writer;
        final DateFormat format;

        public ExportSimpleNatLogProcessor( NatLogExportParameters exportParameters, final Writer writer,
            final DateFormat format )
            throws IOException
        {
            // Copies the millisecond bounds already computed by export, so they must be set before
            // this delegate is built.
            super( exportParameters.timeFromMillis, exportParameters.timeToMillis, exportParameters.address, exportParameters.ports );
            this.writer = writer;
            this.format = format;

            // header
            writer
                .write( "Timestamp\tFromIp\tFromPort\tNATFromIp\tNATFromPort\tToIp\tToPort\tNATToIp\tNATToPort\tBytes\tFromIface\tToIface\tProtocol\n" );
        }

        @Override
        protected void processFiltered( long millis, final NetFlow9Record flow, final byte[] destAddress, final int destPort,
            final byte[] postNatSourceAddress, final int postNatSourcePort,
            final byte[] postNatDestAddress, final int postNatDestPort )
            throws IOException
        {
            if( format != null )
            {
                utilDate.setTime( millis );
                writer.write( format.format( utilDate ) );
            }
            else
            {
                writer.write( String.valueOf( millis ) );
            }
            writer.write( '\t' );
            writer.write( String.valueOf( flow.getSrcIpAddress() ) );
            writer.write( '\t' );
            writer.write( String.valueOf( flow.getSrcPort() ) );
            writer.write( '\t' );
            // A null translated address leaves the column empty, so every row keeps 13 columns.
            if( postNatSourceAddress != null )
            {
                writer.write( IpAddress.toString( postNatSourceAddress ) );
            }
            writer.write( '\t' );
            writer.write( String.valueOf( postNatSourcePort ) );
            writer.write( '\t' );
            writer.write( IpAddress.toString( destAddress ) );
            writer.write( '\t' );
            writer.write( String.valueOf( destPort ) );
            writer.write( '\t' );
            if( postNatDestAddress != null )
            {
                writer.write( IpAddress.toString( postNatDestAddress ) );
            }
            writer.write( '\t' );
            writer.write( String.valueOf( postNatDestPort ) );
            writer.write( '\t' );
            writer.write( String.valueOf( flow.getOctets() ) );
            writer.write( '\t' );
            writer.write( String.valueOf( flow.getInputInterface() ) );
            writer.write( '\t' );
            writer.write( String.valueOf( flow.getOutputInterface() ) );
            writer.write( '\t' );
            writer.write( String.valueOf( flow.getProtocol() ) );
            writer.write( '\n' );
        }
    }
}
