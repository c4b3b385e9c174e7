/*
 * Reads IPFIX records from an IP data log one chunk at a time. readChunk fills a reusable record
 * array, and processChunk hands records straight to a processor. Decoding uses templates kept in a
 * single map in the data log's attribute map under "ipfixTemplates", so every reader of the same
 * log shares it. Both methods stop when readNext reports no more data. On a decoding error they
 * log it and skip the rest of the chunk instead of throwing.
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
import ru.seltevo.bgbilling.kernel.network.flow.IPFIXArray;
import ru.seltevo.bgbilling.kernel.network.flow.IPFIXRecord;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.bgbilling.kernel.network.flow.Netflow9Processor;

public class IPFIXDataLogReader
        extends BGDataLogReader<IPDataLog>
        implements FlowReader
{
    private static final Logger log = LogManager.getLogger();

    /**
     * readChunk returns this same instance on every call, so a caller should finish with one chunk
     * before reading the next.
     */
    protected final IPFIXArray recordList;
    private final ConcurrentMap<Integer, NetFlow9Template> templates;

    public IPFIXDataLogReader(final IPDataLog dataLog)
    {
        super(dataLog);

        templates = getTemplates(dataLog);

        if (log.isDebugEnabled())
        {
            log.debug("this.readBuffer = " + this.readBuffer);
            log.debug("this.readBuffer.capacity() = " + this.readBuffer.capacity());
            log.debug("this.readBuffer.remaining() = " + this.readBuffer.remaining());
        }

        // With the position at capacity, no unread bytes remain before the first chunk is read;
        // this call requires the limit to equal the capacity.
        this.readBuffer.position(this.readBuffer.capacity());

        final int recordSize = 30;
        // There is one slot per 30 bytes of buffer capacity; for example, a 524288-byte buffer
        // gives 17476 slots.
        int size = this.readBuffer.capacity() / recordSize;
        recordList = new IPFIXArray(size);
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentMap<Integer, NetFlow9Template> getTemplates(final IPDataLog dataLog)
    {
        final ConcurrentMap<Object, Object> attributeMap = dataLog.getAttributeMap();
        ConcurrentMap<Integer, NetFlow9Template> templates = (ConcurrentMap<Integer, NetFlow9Template>)attributeMap
                .get("ipfixTemplates");

        if (templates == null)
        {
            final ConcurrentMap<Integer, NetFlow9Template> newTemplates = new ConcurrentHashMap<Integer, NetFlow9Template>();
            final IPDataLog.Netflow9Templates paramTemplates = dataLog.getParameter(IPDataLog.NETFLOW9_TEMPLATES);
            if (paramTemplates != null && paramTemplates.templates != null)
            {
                newTemplates.putAll(paramTemplates.templates);
            }

            // putIfAbsent settles races between readers built at the same time for one log. Only
            // the first map stored is kept, and a losing reader drops its own seeded copy and uses
            // the stored one.
            templates = (ConcurrentMap<Integer, NetFlow9Template>)attributeMap.putIfAbsent("ipfixTemplates",
                                                                                            newTemplates);
            if (templates == null)
            {
                templates = newTemplates;
            }
        }

        return templates;
    }

    @Override
    public FlowArray<IPFIXRecord> readChunk()
    {
        if (!this.readNext())
        {
            return null;
        }

        try
        {
            // next returns the offset just past the decoded data, and moving the position there
            // marks those bytes as consumed.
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
            // Jumping to the limit drops the rest of the chunk so none of it is decoded again; the
            // array is still returned as next left it.
            this.readBuffer.position(this.readBuffer.limit());
        }

        return this.recordList;
    }

    /**
     * Returns false only when readNext finds no more data, and true otherwise, even after a
     * decoding error; records go to the processor, not into recordList.
     */
    public boolean processChunk(final Netflow9Processor processor)
    {
        if (!this.readNext())
        {
            return false;
        }

        try
        {
            final int offset = IPFIXArray.next(this.readBuffer, this.templates, processor);

            if (log.isDebugEnabled())
            {
                log.debug("Processed chunk: [flowCount=" + this.recordList.size + "]");
            }

            this.readBuffer.position(offset);
        }
        catch (final Exception exception)
        {
            log.error(this.dataLog.getFile());
            log.error("Exception", exception);
            this.readBuffer.position(this.readBuffer.limit());
        }

        return true;
    }
}
