/*
 * Decodes NetFlow version 9 export packets into a fixed pool of reusable NetFlow9Record objects.
 * It learns templates from template flowsets into a caller-supplied map and uses them to cut data
 * flowsets into fixed-size records. parsePacket handles one bare packet starting at buffer index
 * 0. The static next walks a run of packets, each preceded by a 16-byte block, and hands every
 * data record to a Netflow9Processor; the instance next plugs this object in as that processor, so
 * process fills the pool. The field size counts filled records and is reset at the start of each
 * parsePacket or instance next call.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parser for packets of NetFlow protocol version 9
 * 
 */
public class NetFlow9Array
    extends FlowArray<NetFlow9Record>
    implements Netflow9Processor
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Constructor.
     * 
     * @param size
     */
    public NetFlow9Array(int size)
    {
        // The pool is built once here; its records are overwritten in place on every parse, and
        // size, not the array length, tells how many hold current data.
        super(create(size));
    }

    /**
     * Rejects zero or negative sizes with IllegalArgumentException, then creates that many empty
     * records, e.g. size 3 gives three reusable NetFlow9Record instances.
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
     * Parsing NetFlow packet  
     * @param readBuffer   buffer with data
     * @param millis       milliseconds after epoch
     * @param templates    templates NetFlow
     * @return true    успешный разбор пакета
     */
    public final boolean parsePacket(final ByteBuffer readBuffer, final long millis, 
            final ConcurrentMap<Integer, NetFlow9Template> templates)
    {
        // Saved so the finally block can hand the buffer back at the caller's position; the parse
        // reads by absolute index and moves position only for the record and template readers.
        final int bufferPosition = readBuffer.position();

        try {
            // Records from the previous packet are discarded by count only; their objects are
            // reused below.
            size = 0;

            // разбор заголовка NetFlow пакета
            int version = readBuffer.getShort(0) & 0xffff;
            // The header count is only logged; the loops below are bounded by byte lengths, never
            // by this count.
            int count = readBuffer.getShort(2) & 0xffff;

            // A packet whose first two bytes are not 9 is the only case that returns false, and
            // nothing is decoded from it.
            if (version != 9) {
                log.error("Incorrect NetFlow version: " + version);
                return false;
            }

            // разбор всех NetFlow записей в пакете
            int limit = readBuffer.limit();

            if (log.isTraceEnabled())
                log.trace("NetFlow9 packet, count: " + count + "; limit: " + limit);

            // The NetFlow v9 packet header is 20 bytes, so the first flowset starts at index 20;
            // each flowset opens with a 2-byte id and a 2-byte length that includes those 4 bytes.
            int offset = 20;
            while (offset < limit) {
                readBuffer.position(offset);
                int flowsetId = readBuffer.getShort(offset) & 0xffff;
                int flowsetLength = readBuffer.getShort(offset + 2) & 0xffff;

                int flowsetEnd = offset + flowsetLength;
                if (log.isTraceEnabled())
                    log.trace("FlowSet id: " + flowsetId + "; offset: " + offset + "; length: "
                            + flowsetLength + "; limit: " + flowsetEnd);

                // A length below 4 cannot cover the flowset's own id and length, and at zero
                // offset would never advance, so the rest of the packet is abandoned.
                if (flowsetLength < 4) {
                    log.error("Incorrect FlowSet length: " + flowsetLength);
                    break;
                }

                // flowsetId = templateId
                if (flowsetId > 255) {
                    log.trace("Data flowset.");
                    // A data flowset carries the id of the template that describes it; if that
                    // template is not in the map yet, or has no data length, the whole flowset is
                    // skipped by the jump to flowsetEnd.
                    NetFlow9Template template = templates.get(flowsetId);

                    if(template != null && template.dataLength > 0){
                        offset += 4;

                        if (log.isTraceEnabled())
                            log.trace("Template data length: " + template.dataLength);

                        // Reads whole records only, leaving shorter trailing bytes as padding: a
                        // flowset of length 100 with dataLength 24 yields records at +4, +28, +52
                        // and +76, since 76 + 24 = 100 still fits.
                        while (offset + template.dataLength <= flowsetEnd) {
                            // Records of templates without flowLog are stepped over but take no
                            // slot in the pool.
                            if(template.flowLog){
                                if (size >= array.length) {
                                    log.error("Record array is full: " + size);
                                    // Only the inner loop is left when the pool is full; later
                                    // flowsets still run and hit this check again.
                                    break;
                                }
                                readBuffer.position(offset);
                                NetFlow9Record se = array[size];
                                se.fillData(readBuffer, template);
                                // Set after fillData, so each stored record ends up with the
                                // packet time given by the caller.
                                se.milliseconds = millis;
                                if (log.isTraceEnabled()) {
                                    log.trace("Record: " + size + "; offset: " + offset + "\n" + se);
                                }
                                size++;
                            }
                            else {
                                if (log.isTraceEnabled()) log.trace("Not flow record");
                            }
                            offset += template.dataLength;
                        }
                    }
                }
                // flowsetId = 0
                else if(flowsetId == 0){
                    if(log.isTraceEnabled()) log.trace("Template flowset!");
                    offset += 4;
                    // A template flowset may hold several templates back to back; each parse reads
                    // one from the current position and reports its byte size in template.length.
                    while(offset < flowsetEnd){
                        int templateId = readBuffer.getShort(offset) & 0xffff;

                        NetFlow9Template template = new NetFlow9Template();
                        readBuffer.position(offset);
                        template.parse(readBuffer);

                        // A non-positive length would stop offset from advancing, so the remaining
                        // templates of this flowset are dropped.
                        if (template.length <= 0) {
                            log.error("Incorrect template length: " + template.length);
                            break;
                        }

                        offset += template.length;

                        // A template whose id is already in the map replaces the earlier one, and
                        // because the map outlives this call, later packets decode their data with
                        // it.
                        templates.put(templateId, template);
                    }
                    if(log.isTraceEnabled()) log.trace("Offset: " + offset );
                }

                // Jumping to the declared end skips padding after templates or records, and any
                // flowset with id 1 to 255, which matches neither branch.
                offset = flowsetEnd;
            }
        } finally {
            readBuffer.position(bufferPosition);
        }

        return true;
    }

    /**
     * Find and parse NetFlow packets
     * @param readBuffer   buffer with data
     * @param templates    NetFlow9 templates
     * @return position after the parsed data
     * @throws Exception
     */
    public final int next(final ByteBuffer readBuffer, ConcurrentMap<Integer, NetFlow9Template> templates) throws Exception {
        // Empties the pool, then delegates to the static walker with itself as processor, so
        // records land in the pool through process.
        size = 0;
        return next( readBuffer, templates, this );
    }

    /**
     * default processor - write NetFlow9Record
     */
    @Override
    public void process(ByteBuffer readBuffer, final int offset, final long millis, NetFlow9Template template)
    {
        // do not write not flow record
        if( !template.flowLog ){
            // Records of templates without flowLog are not stored, as in parsePacket.
            return;
        }
        // Once the pool is full, each further record is logged and dropped while the walk itself
        // goes on.
        if (size >= array.length) {
            log.error("Record array is full: " + size);
            return;
        }
        readBuffer.position(offset);
        NetFlow9Record se = array[size];
        se.fillData(readBuffer, template);
        se.milliseconds = millis;

        if (log.isTraceEnabled()) log.trace("Record: " + size + "; offset: " + offset + "\n" + se);

        size++;
    }

    /**
     * Walks packets from the buffer's position toward its limit. Each packet is preceded by 16
     * bytes: a millisecond timestamp in the first 8, and at byte 12 the packet length that bounds
     * its flowset loop. Returns the offset after the last packet walked, which is also left as the
     * buffer's position.
     */
    public static int next(final ByteBuffer readBuffer, final ConcurrentMap<Integer, NetFlow9Template> templates,
            final Netflow9Processor processor) throws Exception
    {
        int offset = readBuffer.position();
        // The packet loop runs only while at least two bytes remain before the buffer limit.
        final int limit = readBuffer.limit() - 1;
        try {
            // packet loop
            while (offset < limit) {
        		long millis = readBuffer.getLong(offset);
        		int size = readBuffer.getInt(offset + 12);
        		offset += 16;

                // parse NetFlow header
                int version = readBuffer.getShort(offset) & 0xffff;
                int count = readBuffer.getShort(offset + 2) & 0xffff;

                // A wrong version is only logged; the packet is still walked as version 9.
                if (version != 9) {
                    log.error("Incorrect NetFlow version: " + version);
                }

                if (log.isTraceEnabled()) log.trace("NetFlow9 packet, count: " + count);

                // mark of packet end
                int limit_pck = offset + size;

                // first offset of NetFlow record 
                offset += 20;

                // flowset loop
                int limit_flowset;
                // The packet ends at the header start plus the packet length, e.g. a prefix read
                // at 1000 with length 120 puts the header at 1016 and the end at 1136.
                while (offset < limit_pck) {
                    readBuffer.position(offset);
                    int flowsetId = readBuffer.getShort(offset) & 0xffff;
                    int flowsetLength = readBuffer.getShort(offset + 2) & 0xffff;

                    // mark of flow set end
                    limit_flowset = offset + flowsetLength;

                    if (log.isTraceEnabled())
                        log.trace("FlowSet id: " + flowsetId + "; offset: " + offset + "; length: "
                                + flowsetLength + "; end: " + limit_flowset);

                    // Only the rest of this packet is skipped, by moving straight to its end, so
                    // later packets in the buffer are still read.
                    if (flowsetLength < 4) {
                        log.error("Incorrect FlowSet length: " + flowsetLength);
                        offset = limit_pck;
                        break;
                    }

                    // flowsetId = templateId
                    if (flowsetId > 255) {
                        log.trace("Data flowset.");
                        NetFlow9Template template = templates.get(flowsetId);

                        if(template != null && template.dataLength > 0){
                            offset += 4;

                            if (log.isTraceEnabled()) log.trace("Template data length: " + template.dataLength);

                            // limit_rec is the last start at which a whole record still fits, e.g.
                            // a flowset ending at 200 with dataLength 30 allows starts up to 170.
                            int limit_rec = limit_flowset - template.dataLength;

                            // data loop
                            while (offset <= limit_rec) {
                                // The processor decides what to keep; the walker always advances
                                // by dataLength, whatever the processor does.
                                processor.process(readBuffer, offset, millis, template);
                                offset += template.dataLength;
                            }
                        }
                    }
                    // flowsetId = 0
                    else if(flowsetId == 0){
                        if(log.isTraceEnabled()) log.trace("Template flowset!");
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

                            templates.put(templateId, template);
                        }
                        if(log.isTraceEnabled()) log.trace("Offset: " + offset );
                    }

                    // Moves to the next flowset, or to the next packet once offset reaches
                    // limit_pck; a flowset length that overshoots the packet carries offset past
                    // limit_pck.
                    offset = limit_flowset;
                }
            }
        }
        finally {
            // A flowset or packet length can point past the data, and ByteBuffer.position beyond
            // the limit throws, so the returned offset is clamped to the limit.
            if(offset >= readBuffer.limit()){
                offset = readBuffer.limit();
            }
            readBuffer.position(offset);
        }

        return offset;
    }
}
