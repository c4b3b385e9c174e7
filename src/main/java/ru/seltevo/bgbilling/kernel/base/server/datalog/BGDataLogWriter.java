package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Appends records as [8-byte time][payload]; in chunked mode each chunk is zero-padded to full
 * size and, with a separate data file, indexed by id and data offset.
 */
public class BGDataLogWriter<D extends BGDataLog<D>>
        extends DataLogWriter<D> {

    protected final int chunkSize;
    protected final boolean compressed;
    protected final int dataLogId;

    protected int currentChunkId = 0;

    private final boolean writeIndex;
    private final ByteBuffer indexBuffer;

    protected BGDataLogWriter(D dataLog) {
        super(dataLog, null);
        this.chunkSize = dataLog.chunkSize;
        this.compressed = dataLog.compressed;
        this.dataLogId = dataLog.id;

        this.indexBuffer = ByteBuffer.allocate(12);
        // The index goes into the main log file only when records go to a separate data file.
        this.writeIndex = dataLog.dataFileChannel != null;
        if (this.chunkSize > 0) {
            nextChunk();
        }
    }

    @Override
    protected ByteBuffer createBuffer(D dataLog, ByteBuffer readBuffer) {
        ByteBuffer buffer;
        if (dataLog.compressed) {
            buffer = ByteBuffer.allocate(dataLog.writeBufferSize);
        } else {
            buffer = ByteBuffer.allocateDirect(dataLog.writeBufferSize);
        }
        return buffer;
    }

    protected void nextChunk() {
        // Chunk ids come from a sequence shared by all writers of the log, so they are unique per
        // log and start at 1.
        this.currentChunkId = ((BGDataLog) dataLog).chunkIdSequence.incrementAndGet();
        writeChunkHeader();
    }

    /**
     * Length and id are zeros here; flush fills them in at offsets 0 and 4.
     */
    protected void writeChunkHeader() {
        writeBuffer.putInt(0); // length
        writeBuffer.putInt(0); // id
        writeBuffer.putInt(0); // position
        writeBuffer.putInt(this.chunkSize); // chunk size
    }

    protected int lastDataLength = 0;

    private static final byte[] nill = new byte[512];

    @Override
    public void flush()
            throws IOException {
        if (chunkSize > 0) {
            {
                // Data length excludes the 16-byte chunk header.
                int length = this.writeBuffer.position() - 16;
                this.writeBuffer.putInt(0, length);
                this.writeBuffer.putInt(4, this.currentChunkId);

                lastDataLength = length;

                // Pads the rest of the buffer with zeros so every chunk has the same size on disk
                // and a reader can read one per buffer.
                for (int i, rem = this.writeBuffer.remaining(); rem > 0; rem -= i) {
                    i = Math.min(nill.length, rem);
                    this.writeBuffer.put(nill, 0, i);
                }
                writeBuffer(this.writeBuffer);

                if (this.writeIndex) {
                    int chunkId = this.currentChunkId;
                    // The index stores the shared log position, which is the data start offset set
                    // in asWriterImpl.
                    long position = ((BGDataLog) this.dataLog).fileChannelPosition;

                    this.indexBuffer.putInt(0, chunkId);
                    this.indexBuffer.putLong(4, position);
                    // Each index entry is 12 bytes: the int chunk id followed by the long
                    // position.
                    this.indexBuffer.rewind();
                    ((BGDataLog) this.dataLog).fileChannel.write(this.indexBuffer);
                }
            }
        } else {
            writeBuffer(this.writeBuffer);
        }
    }

    public void writeRecord(ByteBuffer byteBuffer, long time, int[] positionArray)
            throws IOException {
        assert this.writeBuffer.capacity() >= byteBuffer.remaining();
        int position;
        // 8 extra bytes for the timestamp; if the record does not fit, the current buffer is
        // flushed and a new chunk begins.
        if (this.writeBuffer.remaining() >= byteBuffer.remaining() + 8) {
            position = this.writeBuffer.position();
            this.writeBuffer.putLong(time);
            this.writeBuffer.put(byteBuffer);
        } else {
            flush();
            if (this.chunkSize > 0) {
                nextChunk();
            }
            position = this.writeBuffer.position();
            this.writeBuffer.putLong(time);
            this.writeBuffer.put(byteBuffer);
        }
        // Locates the record for find(): log id, chunk id, and its offset inside the chunk buffer,
        // with the 16-byte header counted.
        positionArray[0] = this.dataLogId;
        positionArray[1] = this.currentChunkId;
        positionArray[2] = position;
    }
}
