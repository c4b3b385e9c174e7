package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.StreamReadableChannel;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.StreamWritableChannel;
import org.tukaani.xz.XZInputStream;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.XZOutputStream;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.ZLIBReadableChannel;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.ZLIBWritableChannel;

/**
 * File-backed data log with a fixed 16-byte prefix (magic, version, data log type, header length)
 * followed by a TLV parameter header; record data follows the header or, when DISTRIBUTED is set,
 * goes to a sibling ".data" file.
 */
public class BGDataLog<D extends BGDataLog<D>>
        extends DataLog<D> {

    private static final Logger log = LogManager.getLogger();

    /**
     * First four bytes of "BGDL" read as one big-endian int; readHeader rejects any file whose
     * first int differs.
     */
    public static final int MAGIC = Charset.forName("UTF-8").encode("BGDL").getInt();

    public static final int VERSION = 4;

    /**
     * Prefix is four ints: magic, version, data log type, header length; the header length
     * excludes these 16 bytes.
     */
    protected static final int PREFIX_LENGTH = 16;

    /**
     * TLV type ids written into the header; changing one makes existing files unreadable for that
     * parameter.
     */
    private static final int FINISHED_ID = 3;
    private static final int BUFFER_ID = 4;
    private static final int COMPRESSION_ID = 5;
    private static final int DISTRIBUTED_ID = 6;
    private static final int STREAMING_ID = 7;

    public static final Buffer BUFFER = new Buffer();
    public static final Finished FINISHED = new Finished(null);
    public static final Compression COMPRESSION = new Compression();
    public static final Distributed DISTRIBUTED = new Distributed();
    public static final Streaming STREAMING = new Streaming();

    protected final int id;
    protected int version;
    protected final int dataLogType;

    protected int chunkSize;
    protected boolean compressed;

    protected final ConcurrentMap<Object, Object> attributeMap = new ConcurrentHashMap<>(8);

    protected RandomAccessFile randomAccessFile;
    protected FileChannel dataFileChannel;

    protected final AtomicInteger chunkIdSequence = new AtomicInteger(0);

    /**
     * Every log starts with no compression and a FINISHED parameter bound to this instance, so
     * close() can flip its byte in the mapped header.
     */
    public BGDataLog(int id, File file, RandomAccessFile randomAccessFile, FileChannel channel, int dataLogType) {
        super(file, randomAccessFile, channel);
        this.id = id;
        if (log.isDebugEnabled()) {
            log.debug("DataLog file [" + getFile() + "] was opened");
        }
        this.dataLogType = dataLogType;
        Compression compression = new Compression();
        compression.type = Compression.NONE;
        compression.level = 0;
        setParameter(COMPRESSION, compression);
        setParameter(FINISHED, new Finished(this));
    }

    public ConcurrentMap<Object, Object> getAttributeMap() {
        return attributeMap;
    }

    public int getId() {
        return id;
    }

    @Override
    protected void asReaderImpl() throws IOException {
        readHeader();

        Buffer buffer = getParameter(BUFFER);
        if (buffer.type == buffer.NONE) {
            chunkSize = 0;
        } else {
            // The upper bound can never trigger for an int; only negative sizes are rejected.
            if (buffer.size < 0 || buffer.size > Integer.MAX_VALUE) {
                throw new IOException("Bad chunk size: " + buffer.size);
            }
            chunkSize = buffer.size;
        }
        if (log.isDebugEnabled()) {
            log.debug("Chunk size=" + chunkSize);
        }

        // A chunked read buffer holds one whole chunk plus its 16-byte chunk header, e.g. size
        // 4096 gives 4112; unchunked uses buffer.size as is.
        readBufferSize = chunkSize > 0 ?
                chunkSize + 4 /* chunk length */ + 8 /* chunk id and position */ + 4 /* chunk size */
                : buffer.size;
        if (log.isDebugEnabled()) {
            log.debug("Read buffer size=" + readBufferSize);
        }

        FileChannel fileChannel = this.fileChannel;

        {
            Distributed distributed = getParameter(DISTRIBUTED);
            if (distributed != null) {
                if (distributed.value > 0) {
                    // The data file name swaps a trailing ".bgdl" for ".data"; a name without that
                    // suffix is left unchanged, so the data file path would equal the log file.
                    File dataFile = new File(file.getParentFile(), file.getName().replaceFirst("\\.bgdl\\z", ".data"));
                    randomAccessFile = new RandomAccessFile(dataFile, "r");
                    dataFileChannel = randomAccessFile.getChannel();
                    fileChannel = dataFileChannel;
                }
            }
        }

        Compression compression = getParameter(COMPRESSION);
        // Assumed compressed and reset to false only in the final branch, so any unknown type is
        // read uncompressed.
        compressed = true;
        if (compression.type == Compression.ZLIB) {
            readableByteChannel = new ZLIBReadableChannel(fileChannel, ByteBuffer.allocate(readBufferSize));
        } else if (compression.type == Compression.GZIP) {
            readableByteChannel = new StreamReadableChannel(fileChannel, new GZIPInputStream(Channels.newInputStream(fileChannel)));
        } else if (compression.type == Compression.XZ) {
            readableByteChannel = new StreamReadableChannel(fileChannel, new XZInputStream(Channels.newInputStream(fileChannel)));
        } else {
            compressed = false;
            readableByteChannel = fileChannel;
        }
        // Records start here: after the header in the log file, or at the current position of the
        // separate data file.
        fileChannelPosition = fileChannel.position();

        if (log.isDebugEnabled()) {
            log.debug("Compressed = " + compressed);
            log.debug("ChannelPosition = " + fileChannelPosition);
        }
    }

    @Override
    protected void readHeader() throws IOException {
        // Reads only the fixed prefix; the variable TLV part is mapped afterwards using the length
        // field.
        ByteBuffer readBuffer = ByteBuffer.wrap(new byte[16]);
        fileChannel.read(readBuffer);
        readBuffer.flip();

        if (MAGIC != readBuffer.getInt()) {
            throw new IOException("Bad header magic");
        }
        this.version = readBuffer.getInt();
        // data log type
        readBuffer.getInt();
        int length = readBuffer.getInt();

        if (log.isDebugEnabled()) {
            log.debug("Header: version=" + version + "; length=" + length);
        }

        // The header is mapped rather than copied so the writer can later change the finished flag
        // in place; the channel is moved past it to the first data byte.
        headerByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, PREFIX_LENGTH + length);
        fileChannel.position(PREFIX_LENGTH + length);
        headerByteBuffer.position(PREFIX_LENGTH);
        try {
            // A malformed TLV is logged and ignored, leaving the parameters read before it in
            // effect and the rest at defaults.
            readHeaderTLV(headerByteBuffer);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Each entry is a 4-byte type, a 4-byte length, then the value; the loop runs to the end of
     * the mapped header.
     */
    protected void readHeaderTLV(final ByteBuffer readBuffer) throws IOException {
        while (readBuffer.remaining() > 0) {
            final int type = readBuffer.getInt();
            final int length = readBuffer.getInt();
            if (log.isDebugEnabled()) {
                log.debug("Read TLV [type=" + type + ", length=" + length + ", rem=" + readBuffer.remaining() + "]");
            }
            if (!readTLV(type, length, readBuffer)) {
                readBuffer.position(readBuffer.position() + length);
            }
        }
    }

    /**
     * @param type - parameter type
     * @param length - length of parameter data
     * @param readBuffer - buffer to read the parameter data from
     * 
     * @return true if a parameter was read, false - unknown parameter. 
     * 
     * @throws IOException on read error
     */
    protected boolean readTLV(int type, int length, ByteBuffer readBuffer)
    		throws IOException {
        // An unknown type returns false without consuming its value bytes; the caller skips them.
        switch (type) {
            case FINISHED_ID: {
                Finished finished = new Finished(null);
                readParameter(readBuffer, FINISHED, finished, length);
                setParameter(FINISHED, finished);
                break;
            }
            case BUFFER_ID: {
                Buffer buffer = new Buffer();
                readParameter(readBuffer, BUFFER, buffer, length);
                setParameter(BUFFER, buffer);
                break;
            }
            case COMPRESSION_ID: {
                Compression compression = new Compression();
                readParameter(readBuffer, COMPRESSION, compression, length);
                setParameter(COMPRESSION, compression);
                break;
            }
            case DISTRIBUTED_ID: {
                Distributed distributed = new Distributed();
                readParameter(readBuffer, DISTRIBUTED, distributed, length);
                setParameter(DISTRIBUTED, distributed);
                break;
            }
            case STREAMING_ID: {
                Streaming streaming = new Streaming();
                readParameter(readBuffer, STREAMING, streaming, length);
                setParameter(STREAMING, streaming);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void closeImpl()
            throws IOException {
        // Syncs the separate data file to disk before closing it; each step catches its own
        // failure so the other still runs.
        try {
            if (dataFileChannel != null) {
                if (dataFileChannel.isOpen()) {
                    dataFileChannel.force(true);
                }
            }
        } catch (Throwable t) {
            log.error(file + ": " + t.getMessage(), t);
        }
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (Throwable t) {
            log.error(file + ": " + t.getMessage(), t);
        }
    }

    @Override
    protected <K> void writeParameter(ByteBuffer byteBuffer, Parameter<K> parameter) {
        // The header is XDR-style with 4-byte-aligned ints, which has no short type.
        if (parameter instanceof ParameterUShort) {
            throw new IllegalArgumentException("short not compatible with XDR");
        }
        super.writeParameter(byteBuffer, parameter);
    }

    @Override
    protected void asWriterImpl()
            throws IOException {
        // The header is written once; calling this twice would write it again at the current
        // position.
        if (this.inited) throw new IllegalStateException();

        writeHeader();

        Buffer buffer = getParameter(BUFFER);
        if (buffer.type == buffer.NONE) {
            chunkSize = 0;
            writeBufferSize = buffer.size;
        } else {
            chunkSize = buffer.size;
            if (chunkSize < 0 || chunkSize > Integer.MAX_VALUE) {
                throw new IOException("Bad chunk size: " + chunkSize);
            }
            // Chunk size is rounded down to a multiple of four, e.g. 1023 becomes 1020, and the
            // stored BUFFER is updated so the header matches.
            if (chunkSize % 4 != 0) {
                final int newChunkSize = chunkSize - chunkSize % 4;
                // The header is already written by this point, so the rounded value reaches only
                // the in-memory parameter and the mapped header bytes stay unchanged.
                buffer.size = newChunkSize;
                log.debug("Make chunk size multiple of four: " + chunkSize + "-" + newChunkSize);
                chunkSize = newChunkSize;
            }
            // Each chunk is a 16-byte header followed by chunkSize data bytes.
            writeBufferSize = chunkSize + 4 /* chunk length */ + 8 /* chunk id and position */ + 4 /* chunk size */;
        }

        FileChannel channel = this.fileChannel;

        {
            Distributed distributed = getParameter(DISTRIBUTED);
            if (distributed != null) {
                if (distributed.value > 0) {
                    File dataFile = new File(file.getParentFile(), file.getName().replaceFirst("\\.bgdl\\z", ".data"));
                    // "rw" creates the data file if missing; the main file then gets only the
                    // header and chunk index entries.
                    randomAccessFile = new RandomAccessFile(dataFile, "rw");
                    dataFileChannel = randomAccessFile.getChannel();
                    channel = dataFileChannel;
                }
            }
        }

        Compression compression = getParameter(COMPRESSION);
        if (compression.type == Compression.ZLIB) {
            compressed = true;
            writableByteChannel = new ZLIBWritableChannel(channel, ByteBuffer.allocate(writeBufferSize), compression.level, 0);
        } else if (compression.type == Compression.GZIP) {
            compressed = true;
            writableByteChannel = new StreamWritableChannel(channel, new GZIPOutputStream(Channels.newOutputStream(channel), writeBufferSize));
        } else if (compression.type == Compression.XZ) {
        	compressed = true;
            writableByteChannel = new StreamWritableChannel(channel, new XZOutputStream(Channels.newOutputStream(channel), compression.level, compression.strategy));
        } else {
            compressed = false;
            writableByteChannel = channel;
        }
        // The starting data offset, later written with each chunk id in the index.
        fileChannelPosition = channel.position();

        this.inited = true;
    }

    @Override
    protected void writeHeader()
            throws IOException {
        // The header is built in a fixed 64000-byte buffer, so all parameters together must fit in
        // it.
        ByteBuffer writeBuffer = ByteBuffer.wrap(new byte[64000]);

        writableByteChannel = fileChannel;

        writeBuffer.putInt(MAGIC);
        writeBuffer.putInt(VERSION);
        writeBuffer.putInt(dataLogType);
        // Length placeholder, filled in at offset 12 once the parameters are written.
        writeBuffer.putInt(0);

        List<Parameter<?>> paramList = new ArrayList<>(parameterMap.keySet());
        // Parameters are sorted so header order does not depend on hash map order.
        Collections.sort(paramList);

        try {
            for (Parameter<?> param : paramList) {
                writeParameter(writeBuffer, param);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        int headerLength = writeBuffer.position() - PREFIX_LENGTH;
        log.debug("Header length=" + headerLength);
        writeBuffer.putInt(PREFIX_LENGTH - 4, headerLength);
        writeBuffer.flip();

        writableByteChannel.write(writeBuffer);
        // Forced before mapping so the mapped region matches what was written.
        fileChannel.force(true);

        headerByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, PREFIX_LENGTH + headerLength);
        writeBuffer.rewind();
        // Copies the same bytes into the map so Finished.set can change the flag at its recorded
        // offset.
        headerByteBuffer.put(writeBuffer);
    }

    @Override
    public void close()
            throws IOException {
        // Order matters: writers flush their last data, then the finished flag is set and forced
        // to disk, then the channel is closed, so a set flag means the data was flushed.
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // close() without a prior asReader/asWriter setup throws.
            if (!inited) {
                throw new IllegalStateException();
            }
            if (writableByteChannel != null) {
                try {
                    for (DataLogWriter w : writerList) {
                        w.flush();
                    }
                } catch (Throwable t) {
                    log.error(file + ": " + t.getMessage(), t);
                }

                try {
                    Finished finished = getParameter(FINISHED);
                    finished.set((byte) 1);
                    headerByteBuffer.force();
                } catch (Throwable t) {
                    log.error(file + ": " + t.getMessage(), t);
                }

                try {
                    if (writableByteChannel.isOpen()) {
                        writableByteChannel.close();
                    }
                } catch (Throwable t) {
                    log.error(file + ": " + t.getMessage(), t);
                }
            }
            if (readableByteChannel != null) {
                try {
                    if (readableByteChannel.isOpen()) {
                        readableByteChannel.close();
                    }
                } catch (Throwable t) {
                    log.error(file + ": " + t.getMessage(), t);
                }
            }
            headerByteBuffer = null;
            super.close();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Value byte is 1 by default, so adding this parameter alone turns on the separate data file.
     */
    public static class Distributed extends Parameter<Distributed> {

        public byte value = 1;

        public Distributed() {
            super(DISTRIBUTED_ID, "distributed", Distributed.class);
        }

        @Override
        protected void write(Distributed k, ByteBuffer writeBuffer)
                throws NullPointerException {
            writeBuffer.putInt(id);
            writeBuffer.putInt(1);
            writeBuffer.put(k.value);
        }

        @Override
        protected Distributed read(Distributed k,
                                   ByteBuffer readBuffer,
                                   int length)
                throws NullPointerException {
            k.value = readBuffer.get();
            return k;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * Flag byte that close() sets to 1; a log whose flag is still 0 was not closed properly.
     */
    public static class Finished extends Parameter<Finished> {

        private byte value;
        private int pos = 0;
        private BGDataLog<?> dataLog;

        public Finished(BGDataLog<?> dataLog) {
            super(FINISHED_ID, "finished", Finished.class);
            this.dataLog = dataLog;
        }

        @Override
        protected void write(Finished k, ByteBuffer writeBuffer)
                throws NullPointerException {
            writeBuffer.putInt(id);
            writeBuffer.putInt(1);
            // position of the value, used by set() to update it in the header
            k.pos = writeBuffer.position();
            writeBuffer.put(k.value);
        }

        @Override
        protected Finished read(Finished k, ByteBuffer readBuffer, int length)
                throws NullPointerException {
            k.value = readBuffer.get();
            return k;
        }

        public void set(byte value) {
            this.value = value;
            // Instances without a log, such as those read from a header, only change the in-memory
            // value.
            if (dataLog != null) {
                this.dataLog.headerByteBuffer.put(pos, value);
            }
        }

        public byte get() {
            return this.value;
        }

        @Override
        public String toString() {
            return String.valueOf(this.value);
        }
    }

    public static class Compression extends Parameter<Compression> {

        public static final int NONE = 0;
        public static final int ZLIB = 1;
        public static final int GZIP = 2;
        public static final int XZ = 3;

        public int type = NONE;
        public int level = 0;
        public int strategy = 0;

        public Compression() {
            super(COMPRESSION_ID, "compression", Compression.class);
        }

        @Override
        protected void write(Compression c, ByteBuffer writeBuffer)
                throws NullPointerException {
            // A negative type leaves the parameter out of the header entirely.
            if (c.type < 0) {
                return;
            }
            writeBuffer.putInt(c.id);
            // Three one-byte values: type, level, strategy.
            writeBuffer.putInt(3);
            writeBuffer.put((byte) c.type);
            writeBuffer.put((byte) c.level);
            writeBuffer.put((byte) c.strategy);
        }

        @Override
        protected Compression read(Compression c,
                                   ByteBuffer byteBuffer,
                                   int length)
                throws NullPointerException {
            // Masked so the bytes read back as 0..255 rather than negative values.
            c.type = byteBuffer.get() & 0xFF;
            c.level = byteBuffer.get() & 0xFF;
            c.strategy = byteBuffer.get() & 0xFF;

            return c;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder(50);

            result.append("type=");
            switch (type) {
                case NONE:
                    result.append("none");
                    break;
                case ZLIB:
                    result.append("zlib");
                    break;
                case GZIP:
                    result.append("gzip");
                    break;
                default:
                    result.append(type);
            }

            result.append(", level=").append(level);
            result.append(", strategy=").append(strategy);

            return result.toString();
        }
    }

    /**
     * NONE and CHUNKED are instance fields, so they are reached through an instance, e.g.
     * buffer.NONE.
     */
    public static class Buffer extends Parameter<Buffer> {

        public final int NONE = 0;
        public final int CHUNKED = 1;

        public int type = NONE;
        public int size = 0;

        public Buffer() {
            super(BUFFER_ID, "buffer", Buffer.class);
        }

        @Override
        protected void write(Buffer c, ByteBuffer writeBuffer)
                throws NullPointerException {
            if (c.type < 0) {
                return;
            }
            writeBuffer.putInt(c.id);
            // One type byte plus a 4-byte size.
            writeBuffer.putInt(5);
            writeBuffer.put((byte) c.type);
            writeBuffer.putInt(c.size);
        }

        @Override
        protected Buffer read(Buffer c, ByteBuffer byteBuffer, int length)
                throws NullPointerException {
            c.type = byteBuffer.get() & 0xFF;
            c.size = byteBuffer.getInt();
            return c;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder(50);

            result.append("type=");
            switch (type) {
                case NONE:
                    result.append("none");
                    break;
                case CHUNKED:
                    result.append("chunked");
                    break;
                default:
                    result.append(type);
            }

            result.append(", size=").append(size);
            return result.toString();
        }
    }
    
    public static class Streaming extends Parameter<Streaming> {
    	
    	public byte value = 1;
        
        public Streaming() {
            super(STREAMING_ID, "streaming", Streaming.class);
        }

        @Override
        protected void write(Streaming k, ByteBuffer writeBuffer)
                throws NullPointerException {
            writeBuffer.putInt(id);
            writeBuffer.putInt(1);
            writeBuffer.put(k.value);
        }

        @Override
        protected Streaming read(Streaming k,
                ByteBuffer readBuffer,
                int length)
                throws NullPointerException {
            k.value = readBuffer.get();
            return k;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
    
}
