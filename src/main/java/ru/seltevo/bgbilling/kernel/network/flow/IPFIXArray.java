/*
 * Parses IPFIX (version 10) export packets into a fixed pool of reusable IPFIXRecord objects,
 * learning templates from template sets as it goes. Template sets (ID 2) are parsed into
 * NetFlow9Template objects and stored by template ID in the caller's shared map. Data sets (ID
 * above 255) are decoded only when their template is already in that map. parsePacket handles one
 * bare packet and fills records directly. The static next walks a buffer of length-prefixed,
 * timestamped packets and hands each data record to a Netflow9Processor; the instance next uses
 * this array itself as that processor.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class IPFIXArray
    extends FlowArray<IPFIXRecord>
    implements Netflow9Processor
{
    private static final Logger log = LogManager.getLogger();

    /**
     * The pool size is fixed here; every parse reuses these records and never grows the pool.
     */
    public IPFIXArray(final int len)
    {
        super(create(len));
    }

    /**
     * Builds a list of len empty records for the superclass; a zero or negative len is rejected
     * with the bad value as the message.
     */
    private static final List<IPFIXRecord> create(final int len)
    {
        if (len <= 0)
            throw new IllegalArgumentException(String.valueOf(len));

        List<IPFIXRecord> recordList = new ArrayList<IPFIXRecord>(len);
        for (int i = 0; i < len; i++)
            recordList.add(new IPFIXRecord());
        return recordList;
    }

    /**
     * Returns false only when the version field is not 10; any other problem is logged and ends
     * parsing early, still returning true. After the call, size holds the number of records
     * filled. The buffer's position is restored on exit, even on exceptions.
     */
    public final boolean parsePacket(final ByteBuffer buffer, final long ts,
            final ConcurrentMap<Integer, NetFlow9Template> templateMap)
    {
        int basePos = buffer.position();
        try
        {
            // Clears the count so records from the previous packet are overwritten, not appended
            // to.
            size = 0;
            // Header fields are read at absolute indexes 0 and 2, independent of the buffer's
            // current position.
            int version = buffer.getShort(0) & 0xFFFF;
            int len = buffer.getShort(2) & 0xFFFF;
            if (version != 10)
            {
                log.error("Incorrect IPFIX version: " + version);
                return false;
            }
            int limit = buffer.limit();
            if (log.isTraceEnabled())
                log.trace("IPFIX packet, len: " + len + "; limit: " + limit);
            // Sets start right after the 16-byte IPFIX message header and run up to the buffer
            // limit; the header's own length field is only logged.
            int offset = 16;
            int endOffset;
            while (offset < limit)
            {
                buffer.position(offset);
                int id = buffer.getShort(offset) & 0xFFFF;
                int length = buffer.getShort(offset + 2) & 0xFFFF;
                // A set shorter than its own 4-byte header would make the walk stall or go
                // backwards, so parsing stops here.
                if (length < 4)
                {
                    log.error("Incorrect FlowSet length: " + length + "; offset: " + offset);
                    break;
                }
                endOffset = offset + length;
                if (log.isTraceEnabled())
                    log.trace("FlowSet id: " + id + "; offset: " + offset + "; length: " + length + "; limit: "
                            + endOffset);
                // Set IDs above 255 are data sets whose ID is the template ID. Any ID that is
                // neither a data set nor 2, such as options template sets, falls through and is
                // skipped whole.
                if (id > 255)
                {
                    log.trace("Data flowset.");
                    int templateId = id;
                    NetFlow9Template template = templateMap.get(templateId);
                    // Data arriving before its template is dropped; nothing is buffered for later.
                    if (template != null)
                    {
                        offset += 4; // Set header length
                        if (log.isTraceEnabled())
                            log.trace("Template data length: " + template.dataLength);
                        // Trailing padding shorter than one minimal record ends the loop. Example:
                        // set at 16 with length 52 and minDataLength 24 reads records at 20 and
                        // 44, then 68+24 > 68 stops it.
                        while (offset + template.minDataLength <= endOffset)
                        {
                            if (template.flowLog)
                            {
                                // When the pool is full, this break leaves only this set's record
                                // loop; later sets in the packet hit the same check.
                                if (size >= array.length)
                                {
                                    log.error("Too many records in IPFIX packet, capacity: " + array.length);
                                    break;
                                }
                                buffer.position(offset);
                                IPFIXRecord rec = array[size];
                                // The record reports how many bytes it consumed, which may differ
                                // per record for variable-length templates.
                                int recLength = rec.fillData(buffer, template);
                                rec.milliseconds = ts;
                                if(log.isTraceEnabled())
                                    log.trace("Record: " + size + "; offset: " + offset + "\n" + rec);
                                size++;
                                // The record is already counted; a non-positive length only stops
                                // the walk so the offset cannot stall.
                                if (recLength <= 0)
                                    break;
                                offset += recLength;
                            }
                            else
                            {
                                if(log.isTraceEnabled())
                                    log.trace("Not flow record");
                                
                                // Records of templates not marked flowLog are stepped over without
                                // filling a pool slot.
                                int skip = template.skipData(buffer, offset);
                                if (skip <= 0)
                                    break;
                                offset += skip;
                            }
                        }
                    }
                }
                else if (id == 2)
                {
                    if (log.isTraceEnabled())
                        log.trace("Template flowset!");
                    // Skips the set header; each template inside starts with its own 2-byte
                    // template ID.
                    offset += 4;
                    while (offset < endOffset)
                    {
                        int templateId = buffer.getShort(offset) & 0xFFFF;
                        NetFlow9Template template = new NetFlow9Template();
                        buffer.position(offset);
                        template.parse(buffer);
                        // A later template with the same ID replaces the earlier one, and the map
                        // persists across calls for every packet using it.
                        templateMap.put(templateId, template);
                        // The template is stored even if its parsed length is non-positive; the
                        // loop only stops to avoid spinning.
                        if (template.length <= 0)
                            break;
                        offset += template.length;
                    }
                    if (log.isTraceEnabled())
                        log.trace("Offset: " + offset);
                }
                // Jumping to the declared set end discards padding and anything not consumed
                // inside the set.
                offset = endOffset;
            }
        }
        finally
        {
            buffer.position(basePos);
        }
        return true;
    }

    /**
     * Clears the pool count, then runs the static walker with this array as processor, so process
     * fills records.
     */
    public final int next(final ByteBuffer buffer, ConcurrentMap<Integer, NetFlow9Template> templateMap)
            throws Exception
    {
        size = 0;

        return next(buffer, templateMap, this);
    }

    /**
     * Called once per data record by the static next, before the walker advances with skipData. It
     * fills the next free pool slot and does not report a length.
     */
    @Override
    public void process(ByteBuffer buffer, int offset, long ts, NetFlow9Template template)
    {
        // Records of non-flowLog templates are ignored here; the walker still skips their bytes.
        if (!template.flowLog)
            return;

        if (size >= array.length)
        {
            log.error("Too many records in IPFIX packet, capacity: " + array.length);
            return;
        }

        buffer.position(offset);
        IPFIXRecord rec = array[size];
        rec.fillData(buffer, template);
        rec.milliseconds = ts;
        if(log.isTraceEnabled())
            log.trace("Record: " + size + "; offset: " + offset + "\n" + rec);
        size++;
    }

    /**
     * Walks a buffer of framed packets: each frame is a 16-byte prefix holding an 8-byte timestamp
     * at offset 0 and a 4-byte packet length at offset 12, followed by the IPFIX packet itself. It
     * returns the position reached and leaves the buffer there, unlike parsePacket, which restores
     * the position.
     */
    public static int next(final ByteBuffer buffer, final ConcurrentMap<Integer, NetFlow9Template> templateMap,
            final Netflow9Processor proc)
            throws Exception
    {
        int basePos = buffer.position();
        int limit = buffer.limit() - 1;
        int pos = basePos;
        try
        {
            while (pos < limit)
            {
                // This frame timestamp is passed to the processor for every record in the packet.
                long ts = buffer.getLong(pos);
                int packetLen = buffer.getInt(pos + 12);
                pos += 16;
                // Example: a frame at 0 with packetLen 100 gives packetLimit 116; the IPFIX header
                // then occupies 16..31 and the first set starts at 32.
                int packetLimit = pos + packetLen;

                int version = buffer.getShort(pos) & 0xFFFF;
                int len = buffer.getShort(pos + 2) & 0xFFFF;
                // A wrong version is only logged; the packet is still walked.
                if (version != 10)
                    log.error("Incorrect IPFIX version: " + version);
                if (log.isTraceEnabled())
                    log.trace("IPFIX packet, len: " + len);
                pos += 16;
                int end;
                while (pos < packetLimit)
                {
                    buffer.position(pos);
                    int id = buffer.getShort(pos) & 0xFFFF;
                    int length = buffer.getShort(pos + 2) & 0xFFFF;
                    if (length < 4)
                    {
                        log.error("Incorrect FlowSet length: " + length + "; offset: " + pos);
                        // A bad set length abandons the rest of this packet but continues with the
                        // next frame.
                        pos = packetLimit;
                        break;
                    }
                    end = pos + length;
                    if (log.isTraceEnabled())
                        log.trace("FlowSet id: " + id + "; offset: " + pos + "; length: " + length + "; end: " + end);
                    if (id > 255)
                    {
                        log.trace("Data flowset.");
                        int templateId = id;
                        NetFlow9Template template = templateMap.get(templateId);
                        if (template != null)
                        {
                            pos += 4; // Set header length
                            if (log.isTraceEnabled())
                                log.trace("Template data length: " + template.dataLength);
                            // Every record goes to the processor first; skipData then decides the
                            // advance, so processors need not report lengths.
                            while (pos + template.minDataLength <= end)
                            {
                                proc.process(buffer, pos, ts, template);
                                int skip = template.skipData(buffer, pos);
                                if (skip <= 0)
                                    break;
                                pos += skip;
                            }
                        }
                    }
                    else if (id == 2)
                    {
                        if (log.isTraceEnabled())
                            log.trace("Template flowset!");
                        buffer.position(pos);
                        pos += 4;
                        while (pos < end)
                        {
                            int templateId = buffer.getShort(pos) & 0xFFFF;
                            NetFlow9Template template = new NetFlow9Template();
                            buffer.position(pos);
                            template.parse(buffer);
                            templateMap.put(templateId, template);
                            if (template.length <= 0)
                                break;
                            pos += template.length;
                        }
                        if (log.isTraceEnabled())
                            log.trace("Offset: " + pos);
                    }
                    // Moves to the set's declared end whatever the inner loops consumed.
                    pos = end;
                }
            }
        }
        finally
        {
            // The position is left at the last offset reached, so the caller can see how far
            // parsing got, even after an exception.
            buffer.position(pos);
        }
        return pos;
    }

    /**
     * Runs two hex-encoded buffers through parsePacket with one shared template map. The first
     * call can register templates used by the second, then it prints the template count and the
     * number of records filled.
     */
    public static void main(String[] args)
    {
        byte[] data = Utils.stringToBytes("000a01285c63b6b100066788000000000002011801020023003c00010016000400150004000200040001000400070002000b0002000a0004000e000400040001000500010006000100500006005100060038000600080004000c0004000f000400090001000d000100c0000100ce000100bd000100e0000800cd000200b8000400b9000400ba00020021000100b0000100b1000100e1000400e2000400e3000200e4000201030020003c00010016000400150004000200040001000400070002000b0002000a0004000e0004000400010005000100060001005000060051000600380006001b0010001c0010003e0010001d0001001e000100c0000100ce000100bd000100e0000800cd000200b8000400b9000400ba00020021000100b2000100b30001001f0004", null);
        byte[] ipfix = Utils.stringToBytes("000a05a85c63b6b1000667a4000000000102059804771246ee77126d0e000000030000009032741ae100f758fa00000018110000000000000000cc2de0bd42c36470027d0d57c0a86b135cf68a6a5bbda25500007d00050000000000000030001c00000000000000000000000000c292c8345cf68a6a32741ae1047712470277126d0e00000003000000903274000100f758fa00000018110000000000000000cc2de0bd42c36470027d0d57c0a86b13d55793245bbda25500007d00050000000000000030001c00000000000000000000000000c292c834d557932432740001047712470277126d0e000000030000009032741ae100f758fa00000018110000000000000000cc2de0bd42c36470027d0d57c0a86b13b063711c5bbda25500007d00050000000000000030001c00000000000000000000000000c292c834b063711c32741ae1047712495077126d0e000000b1000021302e275b370000001800000018112000cc2de0bd42c3cc2de0bd42c3e02f6d4379d792787e89c292c82e5bbda25500007600050000000000000030001c0000000000000000000000000092787e89c292c82e2e275b3704771249dc77126d0e000000b4000021c08ded1ae20000001800000018062002cc2de0bd42c3cc2de0bd42c3e02f6d4379d7bca89aadc292c83b5bbda2550000780005000000000000003000008d719a6c000000000020000000bca89aadc292c83b8ded1ae20477125daa77126d0e00000019000064dc01bb5fb70000001800f73c2f060012cc2de0bd42c3000000000000e02f6d4379d757faf7b7c292c82fc0a86cc2000039000500000000000000340000e8ac72f24b22947b3ca500000057faf7b7c0a86cc201bb5fb70477125daa77126d0e0000001e0000846001bb5fb80000001800f73c2f060012cc2de0bd42c3000000000000e02f6d4379d757faf7b7c292c82fc0a86cc2000039000500000000000000340000e7335f78189150513ca500000057faf7b7c0a86cc201bb5fb80477126d0e77126d0e0000000100000084c86b5f6700f55f6000000018110000000000000000cc2de0bd42c3a0ab1bb2e178c0a869db0cc389d05bbda25500007e00050000000000000084007000000000000000000000000000c292c83f0cc389d0c86b5f670477126d0e77126d0e000000010000004c0001237d000000000000001811c000000000000000cc2de0bd42c3000000000000c292c83a5a9a46285bbda2550000400005000000000000004c000000000000000000000000000000c292c83a5a9a46280001237d0477125db477126d18000000270000a36401bb5fbc0000001800f73c2f060012cc2de0bd42c3000000000000e02f6d4379d757faf7b7c292c82fc0a86cc2000036000500000000000000340000fff73077d692fb623ca500000057faf7b7c0a86cc201bb5fbc047712445077126d180000002e000022fe01bb5fb10000001800f73c2f060012cc2de0bd42c3000000000000e02f6d4379d75d9e8652c292c839c0a86cc200003800050000000000000034000008a5507585b652473ca50000005d9e8652c0a86cc201bb5fb104771249f077126d180000000300000098e0dca98600f7464500000018060002000000000000cc2de0bd42c3000000000000c0a86f6bd53b8f585bbda25500003e0005000000000000003400000353dd5d000000000020000000c292c83ad53b8f58e0dca9860477122e2077126d18000000040000018394570b8d000000000000001811c000000000000000cc2de0bd42c3000000000000c292c8381fa218e75bbda2550000400005000000000000009f000000000000000000000000000000c292c8381fa218e794570b8d0477126d1877126d1800000001000000a00001eb34000000000000001811c000000000000000cc2de0bd42c3000000000000c292c83b5dabf4685bbda255000040000500000000000000a0000000000000000000000000000000c292c83b5dabf4680001eb34", null);

        ConcurrentMap<Integer, NetFlow9Template> templates = new ConcurrentHashMap<Integer, NetFlow9Template>();

        // Capacity 60 caps how many records the second packet can yield.
        IPFIXArray array = new IPFIXArray(60);
        array.parsePacket(ByteBuffer.wrap(data), System.currentTimeMillis(), templates);
        System.out.println(templates.size());

        array.parsePacket(ByteBuffer.wrap(ipfix), System.currentTimeMillis(), templates);
        System.out.println(array.size);
    }
}
