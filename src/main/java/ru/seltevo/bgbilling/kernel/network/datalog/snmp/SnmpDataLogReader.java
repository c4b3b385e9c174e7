/*
 * Reads SNMP counter data from an IP data log as chunks of a two-record SnmpFlowArray.
 * Per-interface last records are kept in a map stored in the caller's params under
 * PARAM_LAST_SNMP, so readers given the same params share that state. readChunk asks the array to
 * parse at the buffer's current position and then advances the buffer to the returned offset. On a
 * parse exception it prints the log file and stack trace, discards the rest of the buffer and
 * tries the next readNext.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.snmp;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.SnmpFlowRecord;

public class SnmpDataLogReader
    extends BGDataLogReader<IPDataLog>
    implements
        FlowReader
{
    /**
     * Key of the shared per-interface map inside the params map.
     */
    public static final String PARAM_LAST_SNMP = " ru.seltevo.bgbilling.server.util.ip.datalog.snmp.SnmpDataLogReader.LAST_SNMP";

    protected final SnmpFlowArray recordList;

    public SnmpDataLogReader(IPDataLog dataLog, Map<String, Object> params)
    {
        super( dataLog );
        readBuffer.position( readBuffer.capacity() );

        // With null params the map created below is seen only by this reader, so no state carries
        // over to other readers.
        if(params==null) {
            params = new HashMap<String, Object>();
        }

        // Unchecked cast: a value of another type stored under this key fails with
        // ClassCastException.
        Map<Integer, SnmpFlowRecord> lastSNMP = (Map<Integer, SnmpFlowRecord>)params.get(PARAM_LAST_SNMP);
        if(lastSNMP==null) {
            // Storing the new map back lets later readers built from the same params reuse it.
            params.put(PARAM_LAST_SNMP, lastSNMP=new HashMap<Integer, SnmpFlowRecord>());
        }
        // The array parses directly from this reader's buffer rather than from a copy.
        recordList = new SnmpFlowArray(readBuffer, lastSNMP);
        recordList.size = 2;
    }

    /**
     * Ignores both arguments and allocates a fresh heap buffer for the base reader.
     */
    @Override
    protected ByteBuffer createBuffer(IPDataLog dataLog, ByteBuffer readBuffer)
    {
        int size = 3*1024*1024;
        int recordSize = 76;
        size = size % recordSize * recordSize;
        return ByteBuffer.allocate(size);
    }

    @Override
    public FlowArray<SnmpFlowRecord> readChunk()
    {
        int offset;
        while (readNext())
        {
            try {
                // Returns the offset just past the bytes consumed for this sample.
                offset = recordList.next(readBuffer.position());
                readBuffer.position(offset);
                return recordList;
            } catch (Exception ex) {
                System.err.println(dataLog.getFile());
                ex.printStackTrace();
                // Setting limit and position to capacity leaves nothing remaining, so the failed
                // data is skipped.
                readBuffer.limit(readBuffer.capacity());
                readBuffer.position(readBuffer.capacity());
            }
        }
        // Reached only when readNext reports false.
        return null;
    }
}
