/*
 * Writes raw IPFIX payloads into an IP data log. Each payload is preceded by a 16-byte header: the
 * record date as a long, a zero int, and the payload length. If the write buffer cannot hold
 * header plus payload, it is flushed first, and a new chunk is started when chunkSize is positive.
 * The second writeRecord also reports where the record landed.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow;

import java.io.IOException;
import java.nio.ByteBuffer;

import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLogWriter;

public final class IPFIXDataLogWriter
        extends IPDataLogWriter
{
    public IPFIXDataLogWriter(final IPDataLog dataLog)
    {
        super(dataLog);
    }

    @Override
    public void writeRecord(final ByteBuffer byteBuffer, final long date)
            throws IOException
    {
        assert this.writeBuffer.capacity() >= byteBuffer.remaining();

        // For example, a 100-byte payload needs 116 free bytes; with only 110 left, the else
        // branch flushes first.
        if (this.writeBuffer.remaining() >= byteBuffer.remaining() + 16)
        {
            this.writeBuffer.putLong(date);
            this.writeBuffer.putInt(0);
            // The length is taken before put, because put consumes byteBuffer and leaves its
            // remaining at 0.
            this.writeBuffer.putInt(byteBuffer.remaining());
            this.writeBuffer.put(byteBuffer);
        }
        else
        {
            flush();
            if (this.chunkSize > 0)
            {
                nextChunk();
            }
            this.writeBuffer.putLong(date);
            this.writeBuffer.putInt(0);
            this.writeBuffer.putInt(byteBuffer.remaining());
            this.writeBuffer.put(byteBuffer);
        }
    }

    @Override
    public void writeRecord(final ByteBuffer byteBuffer, final long date, final int[] position)
            throws IOException
    {
        assert this.writeBuffer.capacity() >= byteBuffer.remaining();

        final int recordPosition;
        if (this.writeBuffer.remaining() >= byteBuffer.remaining() + 16)
        {
            recordPosition = this.writeBuffer.position();
            this.writeBuffer.putLong(date);
            this.writeBuffer.putInt(0);
            this.writeBuffer.putInt(byteBuffer.remaining());
            this.writeBuffer.put(byteBuffer);
        }
        else
        {
            flush();
            if (this.chunkSize > 0)
            {
                nextChunk();
            }
            // The position is captured after any flush and chunk switch, so it is the offset
            // within the chunk that actually holds the record.
            recordPosition = this.writeBuffer.position();
            this.writeBuffer.putLong(date);
            this.writeBuffer.putInt(0);
            this.writeBuffer.putInt(byteBuffer.remaining());
            this.writeBuffer.put(byteBuffer);
        }

        // position must have at least three elements: the log id, the chunk id, and the header's
        // offset in the write buffer.
        position[0] = this.dataLogId;
        position[1] = this.currentChunkId;
        position[2] = recordPosition;
    }
}
