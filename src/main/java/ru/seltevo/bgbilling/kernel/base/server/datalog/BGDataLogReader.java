package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads records, and in chunked mode reads whole chunks, leaving the buffer positioned at chunk
 * data and limited to its length.
 */
public class BGDataLogReader<D extends BGDataLog<D>>
        extends DataLogReader<D> {

    private static final Logger log = LogManager.getLogger();

    protected final int chunkSize;

    protected int currentChunkId;

    protected BGDataLogReader(D dataLog) {
        super(dataLog, null);
        this.chunkSize = dataLog.chunkSize;
    }

    @Override
    protected ByteBuffer createBuffer(D dataLog, ByteBuffer readBuffer) {
        ByteBuffer buffer;
        if (dataLog.compressed) {
            buffer = ByteBuffer.allocate(dataLog.readBufferSize);
        } else {
            log.info("Create direct buffer with size=" + dataLog.readBufferSize);
            buffer = ByteBuffer.allocateDirect(dataLog.readBufferSize);
        }
        return buffer;
    }

    @Override
    protected int readBuffer(ByteBuffer byteBuffer)
            throws IOException {
        if (chunkSize == 0) {
            log.debug("Read buffer...");
            return super.readBuffer(byteBuffer);
        }
        log.debug("Read buffer (chunked)...");
        int result = super.readBuffer(byteBuffer);
        if (result > 0) {
            int size = byteBuffer.getInt();
            currentChunkId = byteBuffer.getInt();
            // position
            byteBuffer.getInt();
            // chunk size
            byteBuffer.getInt();

            // A short read truncates the chunk to the bytes actually read, e.g. 100 bytes read
            // with size 200 gives a limit of 84 data bytes.
            if (result < size + 16) {
                log.error("Size of chunk less than expected: " + (result - 16) + " (" + size + ")");
                size = result - 16;
            }
            // The limit drops the zero padding after the data.
            byteBuffer.limit(byteBuffer.position() + size);
        }
        return result;
    }

    /**
     * находит следующий пакет данных.
     * @return - пакет данных найден, иначе - нет.
     */
    protected boolean readNext() {
        // Reads the next chunk only when the current one is used up; end of stream or an error
        // returns false.
        if (!readBuffer.hasRemaining()) {
            int n;
            try {
                n = readBuffer(readBuffer);
                if (n != -1) {
                    // Zero bytes with no end of stream is treated as an error, logged, and returns
                    // false.
                    if (n == 0) {
                        throw new RuntimeException(readBuffer.remaining() + "");
                    }
                    return true;
                }
            } catch (Exception e) {
                log.error(e.getMessage() + " " + toString(), e);
            }
            return false;
        }
        return true;
    }

    /**
     * 
     * @param chunkId - chunk id
     * @param position - position to read
     * @return true if the chunk was found
     */
    public boolean find(int chunkId, int position) {
        // Skips whole chunks until the id matches; position is relative to the chunk buffer,
        // including its 16-byte header, as recorded by the writer.
        while (readNext()) {
            if (currentChunkId == chunkId) {
                readBuffer.position(position);
                return true;
            }
            readBuffer.position(readBuffer.limit());
        }
        return false;
    }

    @Override
    public String toString() {
        String s;
        synchronized (dataLog) {
            s = getClass().getSimpleName() + " ["
                    +"file: " + dataLog.file.getAbsolutePath()
                    + "; chunkSize=" + chunkSize
                    + "]";
        }
        return s;
    }

    public void moveToEnd() {
        dataLog.readerReachEOS(this);
    }
}
