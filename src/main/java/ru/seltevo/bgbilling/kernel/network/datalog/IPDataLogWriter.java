/*
 * Appends records to the log's write buffer, each as an 8-byte time followed by the record's
 * remaining bytes. When both no longer fit, buffered data is flushed first and, only if chunkSize
 * is above zero, writing moves to the next chunk before the record is put.
 */
package ru.seltevo.bgbilling.kernel.network.datalog;

import java.io.IOException;
import java.nio.ByteBuffer;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogWriter;

public class IPDataLogWriter extends BGDataLogWriter<IPDataLog> {
    protected int lastDataLength = 0;

    protected IPDataLogWriter(IPDataLog dataLog) {
        super(dataLog);
    }

    public void writeRecord(ByteBuffer byteBuffer, long time) throws IOException {

        assert writeBuffer.capacity() >= byteBuffer.remaining();

        // The extra 8 is the time prefix; e.g. a 100-byte record needs 108 free bytes.
        if (writeBuffer.remaining() >= byteBuffer.remaining() + 8) {
            // есть место для записи
            writeBuffer.putLong(time);
            writeBuffer.put(byteBuffer);
        } else {
            // места нет: сбрасываем буфер и при необходимости переходим к следующему чанку
            flush();
            if (chunkSize > 0) {
                nextChunk();
            }
            writeBuffer.putLong(time);
            writeBuffer.put(byteBuffer);
        }
    }
}
