/*
 * Reads NetFlow v9 records into a reusable NetFlow9Array0, one chunk per readChunk call. It shares
 * the "netflow9Templates" map in the data log's attributes with Netflow9DataLogReader. It has no
 * processor path. On a decoding error it writes a text dump of the failing chunk to the log before
 * skipping it.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Array0;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Record;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.common.Utils;

public class Netflow9DataLogReader0
        extends BGDataLogReader<IPDataLog>
        implements FlowReader
{
    private static final Logger log = LogManager.getLogger();

    protected final NetFlow9Array0 recordList;
    private final ConcurrentMap<Integer, NetFlow9Template> templates;

    public Netflow9DataLogReader0(final IPDataLog dataLog)
    {
        super(dataLog);

        this.templates = getTemplates(dataLog);
        // With the position at capacity, no unread bytes remain before the first chunk; this
        // requires the limit to equal the capacity.
        this.readBuffer.position(this.readBuffer.capacity());
        int recordSize = 30;
        // The array gets one slot per 30 buffer bytes.
        int size = this.readBuffer.capacity() / recordSize;
        this.recordList = new NetFlow9Array0(size);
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

            // If another reader stored a map first, that map is used and this one is dropped.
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
            // next returns the offset just past the decoded data, which becomes the new position.
            final int offset = this.recordList.next(this.readBuffer, this.templates);

            if (log.isDebugEnabled())
            {
                log.debug("Readed chunk: [flowCount=" + this.recordList.size + "]");
            }

            this.readBuffer.position(offset);
        }
        catch (final Exception exception)
        {
            // dump the unread rest and the whole buffer
            ByteBuffer duplicate = this.readBuffer.duplicate();
            // A duplicate shares content with readBuffer but has its own position and limit, so
            // reading from it leaves readBuffer where decoding failed. This first array holds the
            // bytes from that point up to the limit.
            byte[] buf = new byte[this.readBuffer.remaining()];
            duplicate.get(buf);

            log.error(this.dataLog.getFile());
            log.error(Utils.bytesToString(buf));

            buf = new byte[this.readBuffer.capacity()];
            // clear resets the duplicate to position 0 and limit capacity, so the second dump
            // covers the whole buffer, including bytes past the current limit.
            duplicate.clear();
            duplicate.get(buf);
            log.error(Utils.bytesToString(buf));

            log.error("Exception", exception);
            // The rest of the chunk is then skipped, and readChunk still returns the array as next
            // left it.
            this.readBuffer.position(this.readBuffer.limit());
        }

        return this.recordList;
    }
}
