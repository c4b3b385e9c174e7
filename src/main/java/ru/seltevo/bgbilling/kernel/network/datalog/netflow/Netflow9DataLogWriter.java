package ru.seltevo.bgbilling.kernel.network.datalog.netflow;

import java.io.IOException;
import java.nio.ByteBuffer;

import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLogWriter;

/**
 * Writes each Netflow 9 record with a 16-byte header before it: 8-byte timestamp, 4-byte zero,
 * 4-byte payload length.
 */
public final class Netflow9DataLogWriter
    extends IPDataLogWriter
{
    public Netflow9DataLogWriter(IPDataLog dataLog)
    {
        super(dataLog);
    }

    @Override
    public void writeRecord(ByteBuffer byteBuffer, long timestamp)
    throws IOException
    {
        assert writeBuffer.capacity() >= byteBuffer.remaining();

        // The header is 16 bytes (14 + 2); a 100-byte record needs 116 bytes left, otherwise the
        // buffer is flushed first.
        if(writeBuffer.remaining() >= byteBuffer.remaining() + 14 + 2)
        {
            // заголовок записи и запись умещаются в буфер записи
            writeBuffer.putLong(timestamp);
            writeBuffer.putInt(0);
            writeBuffer.putInt(byteBuffer.remaining()); // размер записи
            writeBuffer.put(byteBuffer);
        }
        else
        {
            // заголовок записи и запись не умещаются в буфер записи
            flush();

            // переводим в следующий чанк, если больше одного
            if(chunkSize > 0)
            {
                // With chunking on, a flush also starts a new chunk, so a record and its header
                // never span two chunks.
                nextChunk();
            }

            writeBuffer.putLong(timestamp);
            writeBuffer.putInt(0);
            writeBuffer.putInt(byteBuffer.remaining()); // размер записи
            writeBuffer.put(byteBuffer);
        }
    }

    /**
     * Same layout as the other writeRecord, but also reports where the record's header landed so
     * it can be indexed.
     */
    @Override
    public void writeRecord(ByteBuffer byteBuffer, long timestamp, int[] positionArray)
    throws IOException
    {
        assert writeBuffer.capacity() >= byteBuffer.remaining();

        int position;

        if(writeBuffer.remaining() >= byteBuffer.remaining() + 14 + 2)
        {
            // заголовок записи и запись умещаются в буфер записи
            position = writeBuffer.position();

            writeBuffer.putLong(timestamp);
            writeBuffer.putInt(0);
            writeBuffer.putInt(byteBuffer.remaining()); // размер записи
            writeBuffer.put(byteBuffer);
        }
        else
        {
            // заголовок записи и запись не умещаются в буфер записи
            flush();

            // переводим в следующий чанк, если больше одного
            if(chunkSize > 0)
            {
                nextChunk();
            }

            // запоминаем текущую позицию для индекса
            position = writeBuffer.position();

            writeBuffer.putLong(timestamp);
            writeBuffer.putInt(0);
            writeBuffer.putInt(byteBuffer.remaining()); // размер записи
            writeBuffer.put(byteBuffer);
        }

        // Filled as log id, chunk id, header offset; the caller must pass an array of at least
        // three elements.
        positionArray[0] = dataLogId;
        positionArray[1] = currentChunkId;
        positionArray[2] = position;
    }
}
