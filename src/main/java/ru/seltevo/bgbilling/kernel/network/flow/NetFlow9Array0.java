/*
 * Decodes NetFlow version 9 packets into a fixed pool of reusable NetFlow9Record objects, storing
 * templates from template flowsets in a caller-supplied map and cutting data flowsets into records
 * with them. parsePacket handles one packet starting at buffer index 0. next walks a run of
 * packets, each preceded only by an 8-byte millisecond timestamp, and finds where a packet ends by
 * spotting the next plausible timestamp. The field size counts filled records and is reset at the
 * start of each call. When next runs out of pool space mid-packet, it can rewind to that packet so
 * a later call resumes there.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Парсер пакетов NetFlow девятой версии
 * 
 */
public class NetFlow9Array0
    extends FlowArray<NetFlow9Record>
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Конструктор.
     * 
     * @param size
     */
    public NetFlow9Array0(int size)
    {
        // The pool is built once; its records are rewritten in place on each parse, and size tells
        // how many hold current data.
        super(create(size));
    }

    /**
     * Rejects zero or negative sizes with IllegalArgumentException, then creates that many empty
     * records to be reused.
     */
    private static final List<NetFlow9Record> create(int size)
    {
        if (size <= 0)
            throw new IllegalArgumentException(String.valueOf(size));

        List<NetFlow9Record> recordList = new ArrayList<NetFlow9Record>(size);
        for (int i = 0; i < size; i++) {
            recordList.add(new NetFlow9Record());
        }
        return recordList;
    }

    /**
     * разбор NetFlow пакета  
     * @param readBuffer   буфер с данными
     * @param millis       милисекунды с эпохи
     * @param templates    шаблоны для разбора NetFlow
     * @return true    успешный разбор пакета
     */
    public final boolean parsePacket(final ByteBuffer readBuffer, final long millis, 
            final ConcurrentMap<Integer, NetFlow9Template> templates)
    {
        // Restored in finally; the parse reads by absolute index and moves position only for the
        // record and template readers.
        final int bufferPosition = readBuffer.position();

        try {
            size = 0;

            // разбор заголовка NetFlow пакета
            int version = readBuffer.getShort(0) & 0xffff;
            // The header count is only logged; the flowset loops are bounded by byte lengths.
            int count = readBuffer.getShort(2) & 0xffff;

            // A wrong version is the only case that returns false.
            if (version != 9) {
                log.error("Incorrect NetFlow version: " + version);
                return false;
            }

            // разбор всех NetFlow записей в пакете
            int limit = readBuffer.limit();

            if (log.isDebugEnabled())
                log.debug("NetFlow9 packet, count: " + count + "; limit: " + limit);

            // The NetFlow v9 header is 20 bytes, so the first flowset starts at index 20; each
            // flowset opens with a 2-byte id and a 2-byte length that counts those 4 bytes.
            int offset = 20;
            while (offset < limit) {
                readBuffer.position(offset);
                int flowsetId = readBuffer.getShort(offset) & 0xffff;
                int flowsetLength = readBuffer.getShort(offset + 2) & 0xffff;

                int flowsetEnd = offset + flowsetLength;
                if (log.isDebugEnabled())
                    log.debug("FlowSet id: " + flowsetId + "; offset: " + offset + "; length: "
                            + flowsetLength + "; limit: " + flowsetEnd);

                // A length below 4 cannot hold the flowset's own header, and zero would never
                // advance offset, so the rest of the packet is abandoned.
                if (flowsetLength < 4) {
                    log.error("Incorrect FlowSet length: " + flowsetLength);
                    break;
                }

                // flowsetId = templateId
                if (flowsetId > 255) {
                    log.debug("Data flowset.");
                    // Data flowsets are keyed by template id; an unknown template or one with no
                    // data length leaves the whole flowset skipped by the jump to flowsetEnd.
                    NetFlow9Template template = templates.get(flowsetId);

                    if(template != null && template.dataLength > 0){
                        offset += 4;

                        int cnt = 0;

                        if (log.isDebugEnabled())
                            log.debug("Template data length: " + template.dataLength);

                        // Stops at the flowset end or a full pool, whichever comes first; every
                        // record is stored without checking any template flag, and records left
                        // when the pool fills are dropped.
                        while (offset + template.dataLength <= flowsetEnd && size + cnt < array.length) {
                            readBuffer.position(offset);
                            NetFlow9Record se = array[size + cnt];
                            se.fillData(readBuffer, template);
                            se.milliseconds = millis;
                            if (log.isDebugEnabled()) {
                                log.debug("Record: " + (size + cnt) + "; offset: " + offset + "\n" + se);
                            }
                            offset += template.dataLength;
                            cnt++;
                        }

                        // cnt counts this flowset's records so size moves once, e.g. size 10 plus
                        // 3 records gives 13.
                        size += cnt;
                    }
                }
                // flowsetId = 0
                else if (flowsetId == 0) {
                    log.debug("Template flowset!");
                    offset += 4;
                    // Each template parse reads one template at offset and reports its byte size
                    // in template.length.
                    while(offset < flowsetEnd){
                        int templateId = readBuffer.getShort(offset) & 0xffff;

                        NetFlow9Template template = new NetFlow9Template();
                        readBuffer.position(offset);
                        template.parse(readBuffer);

                        // A non-positive length would leave offset where it is, so the remaining
                        // templates of this flowset are dropped.
                        if (template.length <= 0) {
                            log.error("Incorrect template length: " + template.length);
                            break;
                        }

                        offset += template.length;

                        // Replaces any template with the same id; the map outlives this call, so
                        // later packets decode data with it.
                        templates.put(templateId, template);
                    }
                    if(log.isDebugEnabled()) log.debug("Offset: " + offset );
                }

                // Skips padding and any flowset with id 1 to 255, which matches neither branch.
                offset = flowsetEnd;
            }
        } finally {
            readBuffer.position(bufferPosition);
        }

        return true;
    }

    /**
     * Find and parse NetFlow packets
     * @param readBuffer   буфер с данными
     * @param templates    шаблоны для разбора NetFlow
     * @return position after the parsed data
     */
    public final int next(final ByteBuffer readBuffer, ConcurrentMap<Integer, NetFlow9Template> templates) {
        int offset = readBuffer.position();
        // The pool starts empty on each call; records from earlier calls are overwritten.
        size = 0;

        // The packet loop runs only while at least two bytes remain before the buffer limit.
        final int limit = readBuffer.limit() - 1;

        try {

            // packet loop
            while (offset < limit) {
                // The packet start and the fill count are kept so the packet can be rewound if the
                // pool fills.
                final int packetOffset = offset;
                final int packetSize = size;
                // Each packet is preceded by an 8-byte millisecond timestamp and carries no
                // length, so the 20-byte NetFlow header follows right after it.
                long millis = readBuffer.getLong(offset);

                // parse NetFlow header
                offset += 8;

                int version = readBuffer.getShort(offset) & 0xffff;
                int count = readBuffer.getShort(offset + 2) & 0xffff;

                // A wrong version is only logged; the packet is still walked.
                if (version != 9) {
                    log.error("Incorrect NetFlow version: " + version);
                }

                if (log.isDebugEnabled()) log.trace("NetFlow9 packet, count: " + count);

                // first offset of NetFlow record 
                offset += 20;

                // flowset loop
                int limit_flowset;
                // Bounded only by the buffer end, since no packet length is known.
                while (offset < limit) {
                    readBuffer.position(offset);
                    // a timestamp within a day of the packet time marks the start of the next packet
                    long testMillis = readBuffer.getLong(offset);
                    // A long read here within one day either side of this packet's timestamp is
                    // taken as the next packet's prefix and ends this packet: with millis M, any
                    // value strictly between M − 86,400,000 and M + 86,400,000 ends it.
                    if( testMillis > millis - 86400_000 && testMillis < millis + 86400_000 ){
                        break;
                    }

                    int flowsetId = readBuffer.getShort(offset) & 0xffff;
                    int flowsetLength = readBuffer.getShort(offset + 2) & 0xffff;

                    // mark of flow set end
                    limit_flowset = offset + flowsetLength;

                    if (log.isTraceEnabled())
                        log.trace("FlowSet id: " + flowsetId + "; offset: " + offset + "; length: "
                                + flowsetLength + "; end: " + limit_flowset);

                    // Leaves only the flowset loop with offset unchanged, so the packet loop then
                    // reads this spot as a new packet prefix.
                    if (flowsetLength < 4) {
                        log.error("Incorrect FlowSet length: " + flowsetLength);
                        break;
                    }

                    // flowsetId = templateId
                    if (flowsetId > 255) {
                        log.trace("Data flowset.");
                        NetFlow9Template template = templates.get(flowsetId);

                        if(template != null && template.dataLength > 0){
                            offset += 4;

                            if (log.isTraceEnabled()) log.trace("Template data length: " + template.dataLength);

                            // The last start at which a whole record fits, e.g. a flowset ending
                            // at 200 with dataLength 30 allows starts up to 170.
                            int limit_rec = limit_flowset - template.dataLength;

                            // data loop
                            while (offset <= limit_rec && size < array.length) {
                                readBuffer.position(offset);
                                NetFlow9Record se = array[size];
                                se.fillData(readBuffer, template);
                                se.milliseconds = millis;
                                if (log.isTraceEnabled()) {
                                    log.trace("Record: " + size + "; offset: " + offset + "\n" + se);
                                }
                                offset += template.dataLength;
                                size++;
                            }
                            // Records remain in this flowset, and the pool already held records
                            // from earlier packets, so size and offset go back to this packet's
                            // start and the next call parses it again once the caller has used the
                            // pool. When packetSize is 0 the packet alone overflows the pool; a
                            // rewind would return the same offset with nothing read, so the rest
                            // is dropped and parsing moves on.
                            if (offset <= limit_rec && packetSize > 0) {
                                // array is full: continue from the start of this packet on the next call
                                offset = packetOffset;
                                size = packetSize;
                                return offset;
                            }
                        }
                    }
                    // flowsetId = 0
                    else if(flowsetId == 0){
                        log.trace("Template flowset!");
                        readBuffer.position(offset);
                        offset += 4;
                        // template loop
                        while(offset < limit_flowset){
                            int templateId = readBuffer.getShort(offset) & 0xffff;

                            NetFlow9Template template = new NetFlow9Template();
                            readBuffer.position(offset);
                            template.parse(readBuffer);

                            if (template.length <= 0) {
                                log.error("Incorrect template length: " + template.length);
                                break;
                            }

                            offset += template.length;

                            // A rewound packet puts its templates again on reparse, which replaces
                            // them under the same ids.
                            templates.put(templateId, template);
                        }
                        if(log.isTraceEnabled()) log.trace("Offset: " + offset );
                    }

                    // Moves to the next flowset; the timestamp test above decides when the next
                    // packet begins.
                    offset = limit_flowset;
                }
            }
        }
        finally {
            // Also runs on the rewind return, leaving the buffer at packetOffset.
            readBuffer.position(offset);
        }

        return offset;
    }
}
