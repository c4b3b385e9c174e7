/*
 * Turns NetFlow v9 HSL NAT log records into NAT sessions with a start and end time. Each process
 * call reads one record's fields using the template offsets, filters it by translated source
 * address and port, and adds an event to a sort ordered by event time. flush then walks the events
 * in time order and pairs each ADD with the DELETE that has the same translation key. It passes
 * matched, half-open and still-open sessions to the abstract process, where 0 marks an unknown
 * boundary. ExportCiscoNatLogProcessor writes each session as a tab-separated line, and recycle
 * hands cleanup to the sort.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.bgbilling.kernel.network.flow.Netflow9Processor;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.worker.Recyclable;

abstract class CiscoHslNatLogProcessor
    implements Netflow9Processor, Recyclable, Flushable
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Orders events by ascending millis. Equal times compare as 0, so the sort decides the order
     * of simultaneous ADD and DELETE events.
     */
    private static final Comparator<NatLogHsl> COMPARATOR = new Comparator<NatLogHsl>()
    {
        @Override
        public int compare(final NatLogHsl o1, final NatLogHsl o2)
        {
            return (o1.millis < o2.millis) ? -1 : ((o1.millis == o2.millis) ? 0 : 1);
        }
    };

    private final NatLogHslSort sortedLog = new NatLogHslSort(COMPARATOR, 500000);

    private final byte[] extAddress;
    /**
     * Null means no port filter. This is the case when the given set is null or empty.
     */
    private final int[] extPorts;

    public CiscoHslNatLogProcessor(byte [] extAddress, Set<Integer> extPorts)
    {
        this.extAddress = extAddress;

        if(extPorts == null || extPorts.size() == 0)
        {
            this.extPorts = null;
        }
        else
        {
            this.extPorts = new int[extPorts.size()];
            int pos = 0;
            for(Integer port : extPorts)
            {
                this.extPorts[pos++] = port;
            }
        }
    }

    /**
     * Fields are read at the record offset plus the template's field offset. Absolute reads leave
     * readBuffer's position alone, but the address reads go through position() and get(array), so
     * the caller's buffer position is left changed after this call.
     */
    @Override
    public void process(final ByteBuffer readBuffer, final int offset, long millis, final NetFlow9Template template)
        throws Exception
    {
        if(!template.hslNatLog)
        {
            return;
        }

        // Keeps the time passed in by the caller. millis may be replaced below by the record's own
        // timestamp field, and both values travel with the event.
        long millis2 = millis;

        byte[] srcAddress = null;
        byte[] t_srcAddress = null;

        byte[] dstAddress = null;
        byte[] t_dstAddress = null;

        int srcPort = 0;
        int t_srcPort = 0;

        int dstPort = 0;
        int t_dstPort = 0;

        int vrfId = 0;

        byte protocol = 0;

        int pos = offset + template.hslNatLogFieldEvent.offset;

        // Only the start of the event field is checked against the limit. A record cut off before
        // that field is skipped.
        if(pos >= readBuffer.limit())
        {
            // пустое значение
            return;
        }

        byte event = readBuffer.get(pos);

        if(event == 0x00)
        {
            // пустое значение
            return;
        }

        // Any non-zero value other than 1 is treated as a DELETE. For example, event 2 or 3 both
        // give add = false.
        final boolean add = event == 0x01; // 1 - ADD, 2 - DELETE

        if(template.hslNatLogFieldTranslatedSourceIpv4Addr.init)
        {
            // t_srcAddress
            readBuffer.position(offset + template.hslNatLogFieldTranslatedSourceIpv4Addr.offset);
            t_srcAddress = new byte[template.hslNatLogFieldTranslatedSourceIpv4Addr.length];
            readBuffer.get(t_srcAddress);
        }

        // With an address filter set, every record whose translated source address does not match
        // is dropped before any other field is read.
        if(extAddress != null && !IpAddress.equals(extAddress, t_srcAddress))
        {
            // клиент не из интересуемого диапазона
            return;
        }

        if(template.hslNatLogFieldTranslatedSourcePort.init)
        {
            // t_srcPort
            t_srcPort = readBuffer.getShort(offset + template.hslNatLogFieldTranslatedSourcePort.offset) & 0xFFFF;
        }

        // The port check is a linear scan over the filter. With ports {80, 443}, a translated
        // source port of 443 is kept and 8080 is dropped. If the template has no translated port
        // field, t_srcPort stays 0, and the record passes only if 0 is in the set.
        if(extPorts != null)
        {
            boolean find = false;

            int size = extPorts.length;

            for(int i = 0; i < size; i++)
            {
                if(extPorts[i] == t_srcPort)
                {
                    find = true;

                    break;
                }
            }

            if(!find)
            {
                return;
            }
        }

        if(template.ip4SrcAddressItem.init)
        {
            // srcAddress
            readBuffer.position(offset + template.ip4SrcAddressItem.offset);
            srcAddress = new byte[template.ip4SrcAddressItem.length];
            readBuffer.get(srcAddress);
        }

        if(template.l4SrcPortItem.init)
        {
            // srcPort
            srcPort = readBuffer.getShort(offset + template.l4SrcPortItem.offset) & 0xffff;
        }

        if(template.hslNatLogFieldTimestamp.init)
        {
            // millis
            millis = readBuffer.getLong(offset + template.hslNatLogFieldTimestamp.offset);
        }

        if(template.hslNatLogFieldVrfId.init)
        {
            // vrfId
            vrfId = readBuffer.getInt(offset + template.hslNatLogFieldVrfId.offset);
        }

        if(template.protocolItem.init)
        {
            protocol = readBuffer.get(offset + template.protocolItem.offset);
        }

        // The destination arrays are allocated even when the template lacks those fields, so they
        // hold zeros rather than null for hashing, equality and output.
        dstAddress = new byte[template.ip4DstAddressItem.length];

        if(template.ip4DstAddressItem.init)
        {
            readBuffer.position(offset + template.ip4DstAddressItem.offset);
            readBuffer.get(dstAddress);
        }

        if(template.l4DstPortItem.init)
        {
            dstPort = readBuffer.getShort(offset + template.l4DstPortItem.offset) & 0xffff;
        }

        t_dstAddress = new byte[template.hslNatLogFieldTranslatedDestinationIPv4Addr.length];

        if(template.hslNatLogFieldTranslatedDestinationIPv4Addr.init)
        {
            readBuffer.position(offset + template.hslNatLogFieldTranslatedDestinationIPv4Addr.offset);
            readBuffer.get(t_dstAddress);
        }

        if(template.hslNatLogFieldTranslatedDestinationPort.init)
        {
            t_dstPort = readBuffer.getShort(offset + template.hslNatLogFieldTranslatedDestinationPort.offset) & 0xffff;
        }

        // An event is queued only when both the inner and translated source addresses were
        // present, because those are the key for ADD/DELETE pairing.
        if(srcAddress != null && t_srcAddress != null)
        {
            NatLogHsl natLogHSL = new NatLogHsl(srcAddress, srcPort, t_srcAddress, t_srcPort, dstAddress, dstPort, t_dstAddress, t_dstPort, vrfId, protocol, millis, millis2, add);

            sortedLog.add(natLogHSL);
        }
        else
        {
            if(logger.isTraceEnabled())
            {
                logger.trace("Unknown HSL record with empty ext or int address (template "+template.templateId+")");
            }
        }
    }

    @Override
    public void recycle()
    {
        sortedLog.recycle();
    }

    @Override
    public void flush()
        throws IOException
    {
        // Both maps use NatLogHsl equality, which ignores time and the ADD/DELETE flag, so an ADD
        // and a DELETE of the same translation find each other. A repeated ADD, or a repeated
        // DELETE, with the same key replaces the stored one, so only the latest is paired.
        final Map<NatLogHsl, NatLogHsl> addsMap = new HashMap<>();
        final Map<NatLogHsl, NatLogHsl> deletesMap = new HashMap<>();
        NatLogHsl adds;
        NatLogHsl deletes;

        for(final NatLogHsl natLogHSL : sortedLog)
        {
            if(natLogHSL.add)
            {
                deletes = deletesMap.remove(natLogHSL);

                if(deletes == null)
                {
                    addsMap.put(natLogHSL, natLogHSL);
                }
                else
                {
                    // A DELETE came earlier in time than this ADD; it ends a session started
                    // before the log, and this ADD stays open for its own DELETE.
                    process(deletes, 0, deletes.millis, 0, deletes.millis2);
                    addsMap.put(natLogHSL, natLogHSL);
                }
            }
            else
            {
                adds = addsMap.remove(natLogHSL);

                if(adds == null)
                {
                    deletesMap.put(natLogHSL, natLogHSL);
                }
                else
                {
                    // A matched pair becomes one session from the ADD's time to the DELETE's time.
                    // For example, an ADD at 1000 and a DELETE at 5000 give process(add, 1000,
                    // 5000, add.millis2, delete.millis2), flagged as an ADD.
                    process(adds, adds.millis, natLogHSL.millis, adds.millis2, natLogHSL.millis2);
                }
            }
        }

        // The sort is emptied before the leftovers are emitted. The leftovers now live only in the
        // two maps.
        sortedLog.clear();

        // добавляем запись от начала периода до даты удаления
        for(final NatLogHsl natLogHsl : deletesMap.values())
        {
            // A DELETE at 200 with no earlier ADD becomes process(delete, 0, 200, 0,
            // delete.millis2): the session started before the log began. HashMap order means these
            // lines come out in no set time order.
            process(natLogHsl, 0, natLogHsl.millis, 0, natLogHsl.millis2);
        }
        deletesMap.clear();

        // оставшие добавленные записи
        for(final NatLogHsl natLogHsl : addsMap.values())
        {
            // An unmatched ADD is a session still open at the end of the log, so its end and
            // end-millis2 are passed as 0.
            process(natLogHsl, natLogHsl.millis, 0, natLogHsl.millis2, 0);
        }
        addsMap.clear();
    }

    /**
     * Receives one session per call. A 0 in millisFrom or millisTo means that boundary was not
     * seen in the log.
     */
    protected abstract void process(final NatLogHsl natLogHSL, long millisFrom, long millisTo, final long millis2From, final long millis2To) throws IOException;

    public static class ExportCiscoNatLogProcessor
        extends CiscoHslNatLogProcessor
    {
        final long timeFromMillis;
        final long timeToMillis;

        /**
         * A single Date is reused for every formatted timestamp instead of allocating one per
         * line.
         */
        final Date utilDate = new Date();

        final Writer writer;
        final DateFormat format;

        /**
         * The 13-column header is written as soon as the processor is built, so each instance puts
         * exactly one header at the start of its output.
         */
        public ExportCiscoNatLogProcessor(NatLogExportParameters exportParameters, final Writer writer, final DateFormat format)
            throws IOException
        {
            super(exportParameters.address, exportParameters.ports);

            this.timeFromMillis = exportParameters.timeFromMillis;
            this.timeToMillis = exportParameters.timeToMillis;
            this.writer = writer;
            this.format = format;

            writer.write("Source IP\t");
            writer.write("Translated source IP\t");
            writer.write("Destination IP\t");
            writer.write("Translated destination IP\t");
            writer.write("Original source port\t");
            writer.write("Translated source port\t");
            writer.write("Original destination port\t");
            writer.write("Translated destination port\t");
            writer.write("Virtual routing and forwarding (VFR) ID\t");
            writer.write("Protocol\t");
            writer.write("Event\t");
            writer.write("Unix timestamp (assign)\t");
            writer.write("Unix timestamp (unassign)\n");
        }

        @Override
        protected void process(final NatLogHsl natLogHSL, long millisFrom, long millisTo, final long millis2From, final long millis2To)
            throws IOException
        {
            // не проходит фильтр по дате (0 - граница периода не известна)
            if( (timeFromMillis != 0 && millisTo != 0 && timeFromMillis > millisTo) ||
                (timeToMillis != 0 && timeToMillis < millisFrom))
            {
                return;
            }

            processFilter(millisFrom, millisTo,
                natLogHSL.srcAddress, natLogHSL.t_srcAddress,
                natLogHSL.dstAddress, natLogHSL.t_dstAddress,
                natLogHSL.srcPort, natLogHSL.t_srcPort,
                natLogHSL.dstPort, natLogHSL.t_dstPort,
                natLogHSL.vrfId, natLogHSL.protocol, natLogHSL.add);
        }

        protected void processFilter(long assingMillis, long unassignMillis
            , byte[] srcAddress, byte[] t_srcAddress
            , byte[] dstAddress, byte[] t_dstAddress
            , int srcPort, int t_srcPort
            , int dstPort, int t_dstPort
            , int vrfId, byte protocol, boolean event
        )
            throws IOException
        {
            writer.write(IpAddress.toString(srcAddress));
            writer.write('\t');
            writer.write(IpAddress.toString(t_srcAddress));
            writer.write('\t');
            writer.write(IpAddress.toString(dstAddress));
            writer.write('\t');
            writer.write(IpAddress.toString(t_dstAddress));
            writer.write('\t');
            writer.write(String.valueOf(srcPort));
            writer.write('\t');
            writer.write(String.valueOf(t_srcPort));
            writer.write('\t');
            writer.write(String.valueOf(dstPort));
            writer.write('\t');
            writer.write(String.valueOf(t_dstPort));
            writer.write('\t');
            // Masking to a long prints the VRF id as unsigned, so -1 is written as 4294967295.
            writer.write(String.valueOf(vrfId & 0xffFFffFFl));
            writer.write('\t');
            writer.write(String.valueOf(protocol));
            writer.write('\t');
            // For pairs from flush, the ADD record is passed, so matched and open sessions print 1
            // and unmatched DELETEs print 2.
            writer.write(event ? "1" : "2");
            writer.write('\t');
            // With a format, an unknown (0) boundary leaves its column empty. Without one, raw
            // milliseconds are written, 0 included.
            if(format != null)
            {
                if(assingMillis != 0)
                {
                    utilDate.setTime(assingMillis);
                    writer.write(format.format(utilDate));
                }
                writer.write('\t');
                if(unassignMillis != 0)
                {
                    utilDate.setTime(unassignMillis);
                    writer.write(format.format(utilDate));
                }
            }
            else
            {
                writer.write(String.valueOf(assingMillis));
                writer.write('\t');
                writer.write(String.valueOf(unassignMillis));
            }
            writer.write('\n');
        }
    }
}
