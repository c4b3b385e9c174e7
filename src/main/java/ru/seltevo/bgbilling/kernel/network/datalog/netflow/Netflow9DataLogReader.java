/*
 * Reads NetFlow v9 records from an IP data log chunk by chunk. readChunk fills a reusable
 * NetFlow9Array, and processChunk passes records to a processor. Templates live in the log's
 * attribute map under "netflow9Templates", the same key Netflow9DataLogReader0 uses, so both
 * readers on one log share a single map.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Array;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Record;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.bgbilling.kernel.network.flow.Netflow9Processor;

public class Netflow9DataLogReader
        extends BGDataLogReader<IPDataLog>
        implements FlowReader
{
    private static final Logger log = LogManager.getLogger();

    protected final NetFlow9Array recordList;
    private final ConcurrentMap<Integer, NetFlow9Template> templates;

    public Netflow9DataLogReader(final IPDataLog dataLog)
    {
        super(dataLog);

        this.templates = getTemplates(dataLog);
        // No bytes are unread before the first chunk; this requires the limit to equal the
        // capacity.
        this.readBuffer.position(this.readBuffer.capacity());
        int recordSize = 30;
        // The array gets one slot per 30 bytes of buffer capacity.
        int size = this.readBuffer.capacity() / recordSize;
        this.recordList = new NetFlow9Array(size);
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentMap<Integer, NetFlow9Template> getTemplates(final IPDataLog dataLog)
    {
        final ConcurrentMap<Object, Object> attributeMap = dataLog.getAttributeMap();
        ConcurrentMap<Integer, NetFlow9Template> templates = (ConcurrentMap<Integer, NetFlow9Template>)attributeMap.get("netflow9Templates");

        if (templates == null)
        {
            final ConcurrentMap<Integer, NetFlow9Template> newTemplates = new ConcurrentHashMap<Integer, NetFlow9Template>();
            final IPDataLog.Netflow9Templates paramTemplates = dataLog.getParameter(IPDataLog.NETFLOW9_TEMPLATES);
            if (paramTemplates != null && paramTemplates.templates != null)
            {
                newTemplates.putAll(paramTemplates.templates);
            }

            // Only the first map stored under the key survives concurrent construction; a reader
            // that loses the race discards its own seeded copy.
            templates = (ConcurrentMap<Integer, NetFlow9Template>)attributeMap.putIfAbsent("netflow9Templates", newTemplates);
            if (templates == null)
            {
                templates = newTemplates;
            }
        }

        return templates;
    }

    @Override
    public FlowArray<NetFlow9Record> readChunk()
    {
        if (!readNext())
        {
            return null;
        }

        try
        {
            // Every call fills and returns the same array, so callers should read it before
            // calling again.
            final int offset = this.recordList.next(this.readBuffer, this.templates);

            if (log.isDebugEnabled())
            {
                log.debug("Readed chunk: [flowCount=" + this.recordList.size + "]");
            }

            this.readBuffer.position(offset);
        }
        catch (final Exception exception)
        {
            log.error(this.dataLog.getFile());
            log.error("Exception", exception);
            // After a failure the rest of the chunk is skipped, not retried, and the array is
            // returned as next left it.
            this.readBuffer.position(this.readBuffer.limit());
        }

        return this.recordList;
    }

    public boolean processChunk(final Netflow9Processor processor)
    {
        if (!readNext())
        {
            return false;
        }

        try
        {
            final int offset = NetFlow9Array.next(this.readBuffer, this.templates, processor);

            if (log.isDebugEnabled())
            {
                log.debug("Processed chunk: [offset = " + offset + "]");
            }

            // ByteBuffer.position throws for values above the limit, so an offset past the end is
            // clamped instead. With limit 1000 and offset 1004, the position becomes 1000 and the
            // chunk counts as fully read, rather than being logged as a decoding error.
            if (offset > this.readBuffer.limit())
            {
                this.readBuffer.position(this.readBuffer.limit());
            }
            else
            {
                this.readBuffer.position(offset);
            }
        }
        catch (final Exception exception)
        {
            log.error(this.dataLog.getFile());
            log.error("Exception", exception);
            this.readBuffer.position(this.readBuffer.limit());
        }

        // true means a chunk was taken, even if decoding it failed; false comes only when readNext
        // finds no more data.
        return true;
    }
}
