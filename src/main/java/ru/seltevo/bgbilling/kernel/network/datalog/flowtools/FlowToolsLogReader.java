/*
 * Turns the log's byte stream into batches of flow records. The constructor preallocates one
 * record object per record slot in the read buffer; each readChunk refills the buffer, decodes
 * every whole record into those same objects and returns the shared FlowArray with its size set,
 * so a batch is overwritten by the next call. End of data or a logged read error yields null.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.flowtools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;

public class FlowToolsLogReader extends DataLogReader<FlowToolsLog> implements FlowReader {
    private static final Logger log = LogManager.getLogger();

    protected final int recordSize;

    protected final FlowArray<FlowToolsLogRecord> recordList;

    protected FlowToolsLogReader(FlowToolsLog dataLog, ByteBuffer readBuffer) {
        super(dataLog, readBuffer);

        // буфер изначально считается полностью прочитанным, первое чтение его заполнит
        this.readBuffer.position(this.readBuffer.capacity());
        recordSize = dataLog.recordSize;
        // E.g. a 524288-byte buffer of 64-byte records gets 8192 record objects.
        int size = this.readBuffer.capacity() / recordSize;
        List<FlowToolsLogRecord> recordList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            recordList.add(new FlowToolsLogRecord());
        }
        this.recordList = new FlowArray<>(recordList);
    }

    @Override
    public FlowArray<FlowToolsLogRecord> readChunk() {
        try {
            if (readBuffer(readBuffer) == -1) {
                return null;
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return null;
        }

        int remainingRecordCount = readBuffer.remaining() / recordSize;
        for (int i = 0; i < remainingRecordCount; i++) {
            FlowToolsLogRecord rec = recordList.array[i];

            // Each record starts with a 4-byte unsigned time in seconds; flow fields begin 16
            // bytes in.
            int position = i * recordSize;
            rec.fillData(readBuffer, position + 16);
            rec.milliseconds = (readBuffer.getInt(position) & 0xffffffffL) * 1000;
        }
        // Only whole records are consumed; a partial tail stays after the position.
        readBuffer.position(remainingRecordCount * recordSize);

        recordList.size = remainingRecordCount;

        return recordList;
    }
}
