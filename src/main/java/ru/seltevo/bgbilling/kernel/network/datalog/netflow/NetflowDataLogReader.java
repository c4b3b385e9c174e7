/*
 * Reads NetFlow records from an IP data log in buffer-sized chunks and hands them back as one
 * reusable NetFlowArray. The constructor sizes the array for a full buffer of 48-byte records.
 * Each readChunk call refills the buffer through readNext, parses it, and moves the buffer
 * position past what was parsed.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlowRecord;
import ru.seltevo.common.Utils;

public class NetflowDataLogReader
    extends BGDataLogReader<IPDataLog>
    implements FlowReader
{
    private static final Logger log = LogManager.getLogger();

    protected final NetFlowArray recordList;

    public NetflowDataLogReader(IPDataLog dataLog)
    {
        super(dataLog);

        // помечаем буфер как полностью прочитанный, чтобы первое чтение его заполнило
        readBuffer.position(readBuffer.capacity());

        // With a 65536-byte read buffer, this gives 65536 / 48 = 1365 slots in the array.
        int recordSize = 48;

        int size = readBuffer.capacity() / recordSize;
        recordList = new NetFlowArray(size);
    }

    /**
     * A null return means readNext found no more data. Otherwise the same NetFlowArray instance
     * comes back on every call, so the caller must finish using one chunk before asking for the
     * next.
     */
    @Override
    public FlowArray<NetFlowRecord> readChunk()
    {
        if(!readNext())
        {
            return null;
        }

        try
        {
            // The returned offset is where parsing stopped. Setting the position to it lets the
            // next readNext call see which bytes are still unread.
            int offset = recordList.next(readBuffer);

            if(log.isDebugEnabled())
            {
                log.debug("Readed chunk: [flowCount="+recordList.size+"]");
            }

            readBuffer.position(offset);
        }
        catch(Exception ex)
        {
            // The duplicate shares the bytes but has its own position, so dumping the unread part
            // and then the whole buffer (after clear, from 0 to capacity) leaves readBuffer itself
            // untouched.
            ByteBuffer bb = readBuffer.duplicate();

            byte[] dd = new byte[readBuffer.remaining()];

            bb.get(dd);

            log.error(dataLog.getFile());

            log.error(Utils.bytesToString(dd));

            dd = new byte[readBuffer.capacity()];

            bb.clear();
            bb.get(dd);

            log.error(Utils.bytesToString(dd));

            log.error("Exception", ex);

            // Marking the buffer as fully read drops the rest of the bad chunk, so the next
            // readChunk loads fresh data instead of failing on the same bytes.
            readBuffer.position(readBuffer.limit());
        }

        return recordList;
    }
}
