/*
 * Reads an IP data log as successive chunks of sFlow records for FlowReader callers. The
 * constructor marks the inherited read buffer as fully consumed and sizes one reusable SFlowArray
 * from the buffer's capacity. Each readChunk call refills the buffer through readNext, lets the
 * array parse from it, then moves the buffer to the offset the array reports. Every call returns
 * the same array instance, so its contents are replaced by the next call.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.sflow;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.SFlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.SFlowRecord;

public class SFlowDataLogReader
    extends BGDataLogReader<IPDataLog>
    implements
        FlowReader
{
    private static final Logger log = LogManager.getLogger();

    protected final SFlowArray recordList;

    public SFlowDataLogReader(IPDataLog dataLog)
    {
        super( dataLog );
        // Position at capacity leaves no bytes remaining before the first readChunk call.
        readBuffer.position(readBuffer.capacity());

        // For example, a capacity of 4800 bytes gives 4800 / 48 = 100 slots.
        int size = readBuffer.capacity() / 48;
        recordList = new SFlowArray(size);
    }

    public FlowArray<SFlowRecord> readChunk()
    {
        if(!readNext()) {
            return null;
        }

        int offset = recordList.next(readBuffer);

        if(log.isDebugEnabled()) {
            log.debug("Readed chunk: [flowCount="+recordList.size+"]");
        }
        // Continuing from the returned offset makes the next call resume right after the bytes
        // just parsed.
        readBuffer.position(offset);
        return recordList;
    }
}
