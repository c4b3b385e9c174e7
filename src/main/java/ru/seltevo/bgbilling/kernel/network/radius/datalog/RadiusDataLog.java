/*
 * RADIUS-specific data log file that adds reading of a streaming flag from the file's TLV header
 * and hands out readers and writers over the same file. The STREAMING parameter decides how
 * writers are shared. When its value is positive, every newWriter call returns one shared writer
 * whose writes and flushes are serialized on the data log's lock. Otherwise each call gets its own
 * writer. Both newReader and newWriter require the log to be initialized first.
 */
package ru.seltevo.bgbilling.kernel.network.radius.datalog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.WritableDataLog;

public class RadiusDataLog extends BGDataLog<RadiusDataLog> implements ReadableDataLog<BGDataLogReader<?>>, WritableDataLog<RadiusDataLogWriter> {
    public RadiusDataLog(int dataLogId, File file, RandomAccessFile raf, FileChannel channel) {
        super(dataLogId, file, raf, channel, DATALOG_TYPE_RADIUS);
    }

    @Override
    public BGDataLogReader<?> newReader(Map<String, Object> parameters) {
        // Readers and writers may only be created after initialization; before that this throws
        // IllegalStateException.
        if (!inited) {
            throw new IllegalStateException();
        }
        return initReader(new RadiusDataLogReader(this));
    }

    @Override
    protected boolean readTLV(int type, int length, ByteBuffer readBuffer) throws IOException {
        // Header fields known to the base class are tried first, and only types it did not consume
        // reach the switch; the boolean tells the caller whether the TLV was consumed.
        if (!super.readTLV(type, length, readBuffer)) {
            switch (type) {
                case 10:
                    // параметр читается только для версий ниже 4
                    if (version < 4) {
                        Streaming streaming = new Streaming();
                        readParameter(readBuffer, STREAMING, streaming, length);
                        setParameter(STREAMING, streaming);
                    }
                    // From version 4 on, type 10 is not read here and is reported as unhandled.
                    return version < 4;

                default:
                    return false;
            }
        }
        return true;
    }

    public static final int DATALOG_TYPE_RADIUS = 2;

    /**
     * Decided once, on the first newWriter call, from the STREAMING parameter; null means not yet
     * decided, and volatile lets other threads see the result without taking the lock.
     */
    private volatile Boolean streamed;
    /**
     * The single writer that all callers share when streaming is on; it is created once under the
     * lock.
     */
    private RadiusDataLogWriter streamedWriter;

    @Override
    public RadiusDataLogWriter newWriter(Map<String, Object> parameters) {
        if (!inited) {
            throw new IllegalStateException();
        }
        // For example, a Streaming value of 1 makes streamed true, while 0 or a missing parameter
        // makes it false; because the field stays set, later changes to the parameter have no
        // effect here.
        if (streamed == null) {
            lock.lock();
            try {
                Streaming streaming = getParameter(STREAMING);
                streamed = streaming != null && streaming.value > 0;
            } finally {
                lock.unlock();
            }
        }
        if (!streamed) {
            // Without streaming, each call returns a new, independent writer.
            return initWriter(new RadiusDataLogWriter(this));
        } else {
            lock.lock();
            try {
                if (streamedWriter == null) {
                    // The anonymous subclass wraps writeRecord and flush in the data log's lock,
                    // so threads sharing this writer cannot interleave records; the lock is
                    // reentrant, so a thread already holding it can still call them.
                    streamedWriter = initWriter(new RadiusDataLogWriter(this) {
                        @Override
                        public void flush() throws IOException {
                            final ReentrantLock lock = RadiusDataLog.this.lock;
                            lock.lock();
                            try {
                                super.flush();
                            } finally {
                                lock.unlock();
                            }
                        }

                        @Override
                        public void writeRecord(ByteBuffer byteBuffer, long packetUID, int[] dataTypes) throws IOException {
                            final ReentrantLock lock = RadiusDataLog.this.lock;
                            lock.lock();
                            try {
                                super.writeRecord(byteBuffer, packetUID, dataTypes);
                            } finally {
                                lock.unlock();
                            }
                        }
                    });
                }
                return streamedWriter;
            } finally {
                lock.unlock();
            }
        }
    }

}
