/*
 * Opens a flow-tools capture file for reading: it checks the magic and byte-order bytes, parses
 * either the fixed version 1 header or the version 3 type-length-value header into typed
 * parameters, and leaves the channel at the first record. asReaderImpl must run readHeader first,
 * because the export version found there picks the record size and the header flags say whether
 * records are zlib-compressed. newReader then uses that size, the compression flag and the byte
 * order to build each reader's buffer.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.flowtools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.channels.ZLIBReadableChannel;

public class FlowToolsLog extends DataLog<FlowToolsLog> implements ReadableDataLog<FlowToolsLogReader> {
    /**
     * Two-byte signature compared with the first two file bytes, read in the default big-endian
     * order because the byte-order flag only follows it.
     */
    public static final short magic = ByteBuffer.wrap(new byte[]
            {
                    (byte) 0xCF,
                    0x10
            }).getShort();
    public static final int FT_TLV_NULL = 0;
    public static final long FT_FIELD_VENDOR = 0x1;
    public static final long FT_FIELD_EX_VER = 0x2;
    public static final long FT_FIELD_AGG_VER = 0x4;
    public static final long FT_FIELD_AGG_METHOD = 0x8;
    public static final long FT_FIELD_EXPORTER_IP = 0x10;
    public static final long FT_FIELD_CAP_START = 0x20;
    public static final long FT_FIELD_CAP_END = 0x40;
    public static final long FT_FIELD_HEADER_FLAGS = 0x80;
    public static final long FT_FIELD_ROT_SCHEDULE = 0x100;
    public static final long FT_FIELD_FLOW_COUNT = 0x200;
    public static final long FT_FIELD_FLOW_LOST = 0x400;
    public static final long FT_FIELD_FLOW_MISORDERED = 0x800;
    public static final long FT_FIELD_PKT_CORRUPT = 0x1000;
    public static final long FT_FIELD_CAP_HOSTNAME = 0x4000;
    public static final long FT_FIELD_COMMENTS = 0x8000;

    // @formatter:off
    public static final int                         FT_TLV_VENDOR           =  1;
    /**
     * Each TLV type code is paired with a typed parameter and a name; readHeaderTLV matches the
     * code in its switch, and readHeaderV1 fills the same parameters from fixed offsets.
     */
    public static final ParameterUByte              VENDOR                  =
            new ParameterUByte(FT_TLV_VENDOR,                               "vendor");
    public static final int                         FT_TLV_EX_VER           =  2;
    public static final ParameterUShort VERSION = new ParameterUShort(
            FT_TLV_EX_VER,                                                  "exportVersion");
    public static final int                         FT_TLV_AGG_VER          =  3;
    public static final ParameterUByte              AGG_VER                 =
            new ParameterUByte(FT_TLV_AGG_VER,                              "aggregationVersion");
    public static final int                         FT_TLV_AGG_METHOD       =  4;
    public static final ParameterUByte              AGG_METHOD              =
            new ParameterUByte(FT_TLV_AGG_METHOD,                           "aggregationMethod");
    public static final int                         FT_TLV_EXPORTER_IP      =  5;
    public static final ParameterUInt               EXPORTER_IP             =
            new ParameterUInt(FT_TLV_EXPORTER_IP,                           "exporterIp");
    public static final int                         FT_TLV_HEADER_FLAGS     =  8;
    public static final ParameterUInt               HEADER_FLAGS            =
            new ParameterUInt(FT_TLV_HEADER_FLAGS,                          "headerFlags");
    public static final int                         FT_TLV_CAP_START        =  6;
    public static final Parameter<Date> CAP_START =
            new Parameter<>(FT_TLV_CAP_START,                               "captureStartTime", Date.class);
    public static final int                         FT_TLV_CAP_END          =  7;
    public static final Parameter<Date> CAP_END =
            new Parameter<>(FT_TLV_CAP_END,                                 "captureEndTime", Date.class);
    public static final int                         FT_TLV_ROT_SCHEDULE     =  9;
    public static final ParameterUInt               ROT_SCHEDULE            =
            new ParameterUInt(FT_TLV_ROT_SCHEDULE,                          "rotationSchedule");
    public static final int                         FT_TLV_FLOW_COUNT       =  10;
    public static final ParameterUInt               FLOW_COUNT              =
            new ParameterUInt(FT_TLV_FLOW_COUNT,                            "flowCount");
    public static final int                         FT_TLV_FLOW_LOST        =  11;
    public static final ParameterUInt               FLOW_LOST               =
            new ParameterUInt(FT_TLV_FLOW_LOST,                             "flowLost");
    public static final int                         FT_TLV_FLOW_MISORDERED  =  12;
    public static final ParameterUInt               FLOW_MISORDERED         =
            new ParameterUInt(FT_TLV_FLOW_MISORDERED,                       "flowMisordered");
    public static final int                         FT_TLV_PKT_CORRUPT      =  13;
    public static final ParameterUInt               PKT_CORRUPT             =
            new ParameterUInt(FT_TLV_PKT_CORRUPT,                           "corruptPackets");
    public static final int                         FT_TLV_SEQ_RESET        =  14;
    public static final ParameterUInt               SEQ_RESET               =
            new ParameterUInt(FT_TLV_SEQ_RESET,                             "seqReset");
    public static final int                         FT_TLV_CAP_HOSTNAME     =  15;
    public static final Parameter<String>           CAP_HOSTNAME            =
            new Parameter<>(FT_TLV_CAP_HOSTNAME,                            "hostname", String.class);
    public static final int                         FT_TLV_COMMENTS         =  16;
    public static final Parameter<String>           COMMENTS                =
            new Parameter<>(FT_TLV_COMMENTS,                                "comments", String.class);

    // @formatter:on

    protected int version;
    /**
     * When true, records are read through a zlib channel and readers get heap buffers instead of
     * direct ones.
     */
    protected boolean compressed;
    /**
     * Third byte of the file; the value 1 switches the header, the length field and reader buffers
     * to little-endian, any other value keeps big-endian.
     */
    protected byte order;
    /**
     * Bytes per stored record, set from the export version in asReaderImpl.
     */
    protected int recordSize;

    public FlowToolsLog(File file, RandomAccessFile raf, FileChannel fc) {
        super(file, raf, fc);
    }

    /**
     * Reads the header, then derives record size, compression and read buffer size, and saves the
     * channel position after the header. Any failure, including the version check, is rethrown as
     * an IOException wrapping the cause.
     */
    @Override
    protected void asReaderImpl() throws IOException {
        readHeader();
        // размер записи зависит от версии netflow
        try {
            switch (version) {
                case 5:
                    recordSize = 64;
                    break;
                case 6:
                    recordSize = 72;
                    break;
                case 7:
                    recordSize = 68;
                    break;
                // Any other export version, including 0 when a version 3 header has no version
                // entry, stops opening the log.
                default:
                    throw new IOException("Netflow version 5,6,7 expected, found: " + version);
            }

            long flags = getParameter(HEADER_FLAGS);
            // бит 0x2 в флагах заголовка - сжатие zlib
            compressed = (flags & 2L) != 0;

            // The 512 KiB buffer is cut to whole records: 524288 stays for 64-byte records,
            // becomes 524232 for 72 (7281 records) and 524280 for 68 (7710 records).
            readBufferSize = 512 * 1024;
            readBufferSize -= readBufferSize % recordSize;

            if (compressed) {
                // The zlib channel gets the file channel and its own raw buffer of the same size.
                ByteBuffer rawBuffer = ByteBuffer.allocate(readBufferSize);
                readableByteChannel = new ZLIBReadableChannel.ZLIBReadableChannelSync(fileChannel, rawBuffer);
            } else {
                readableByteChannel = fileChannel;
            }
            // readHeader left the channel just past the header, so this marks where the first
            // record starts.
            fileChannelPosition = fileChannel.position();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the 4-byte preamble: magic, byte-order byte and stream format version, which selects
     * the fixed version 1 header or the length-prefixed version 3 header. A short read leaves
     * fewer than 4 bytes after flip and is reported as an unexpected end.
     */
    @Override
    protected void readHeader() throws IOException {
        ByteBuffer readBuffer = ByteBuffer.wrap(new byte[4]);
        fileChannel.read(readBuffer);
        readBuffer.flip();
        if (readBuffer.remaining() < 4) {
            throw new IOException("Unexpected end of header");
        }
        if (magic != readBuffer.getShort()) {
            throw new IOException("Bad magic");
        }

        order = readBuffer.get();

        int streamFormatVersion = readBuffer.get();
        switch (streamFormatVersion) {
            case 1: {
                // The version 1 header is a fixed 354 bytes after the preamble, so files shorter
                // than 358 bytes are rejected before mapping.
                if (fileChannel.size() < 4 + 354) {
                    throw new IOException("Unexpected end of header");
                }
                headerByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY,
                        4, 354);
                if (order == 1) {
                    headerByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                }
                readHeaderV1(headerByteBuffer);
                // Mapping does not move the channel position, so it is set explicitly to where
                // records begin.
                fileChannel.position(4 + 354);
            }
            break;

            case 3: {
                // The length field is in the file's byte order, so the order is switched before
                // decoding it.
                if (order == 1) {
                    readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                }
                readBuffer.clear();
                fileChannel.read(readBuffer);
                readBuffer.flip();
                if (readBuffer.remaining() < 4) {
                    throw new IOException("Unexpected end of header");
                }
                // The stored length counts the whole header including the 8 bytes already read;
                // e.g. a value of 100 leaves 92 bytes of entries, mapped from offset 8.
                int length = readBuffer.getInt() - 8;
                // A stored value below 8 gives a negative length and is rejected, as is one
                // running past the file end.
                if (length < 0 || length > fileChannel.size() - 8) {
                    throw new IOException("Invalid header length: " + length);
                }

                headerByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY,
                        8, length);
                if (order == 1) {
                    headerByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                }
                // Entries that run out of bytes or set a bad buffer limit throw runtime
                // exceptions, rewrapped here as a malformed header.
                try {
                    readHeaderTLV(headerByteBuffer);
                } catch (BufferUnderflowException | IllegalArgumentException e) {
                    throw new IOException("Malformed header", e);
                }

                // The two 4-byte reads left the channel at offset 8, so this lands on the stored
                // header total, e.g. 100, where records begin.
                fileChannel.position(fileChannel.position() + length);
            }
            break;
            default: {
                throw new IOException("Invalid flow stream format version (should be 1 or 3): " + streamFormatVersion);
            }
        }


    }

    /**
     * Decodes the fixed version 1 header: a 2-byte export version, then seven unsigned 32-bit
     * fields, the capture times being seconds turned into milliseconds. That covers bytes 0 to 29;
     * the next 68 bytes become the hostname and the remaining 256 the comments, each decoded as
     * UTF-8 in full with no stop at a zero byte.
     */
    protected void readHeaderV1(ByteBuffer bb) throws IOException {
        version = bb.getShort() & 0xffff;
        setParameter(VERSION, version);
        setParameter(CAP_START, new Date((bb.getInt() & 0xffffffffL) * 1000));
        setParameter(CAP_END, new Date((bb.getInt() & 0xffffffffL) * 1000));
        setParameter(HEADER_FLAGS, bb.getInt() & 0xffffffffL);
        setParameter(ROT_SCHEDULE, bb.getInt() & 0xffffffffL);
        setParameter(FLOW_COUNT, bb.getInt() & 0xffffffffL);
        setParameter(FLOW_LOST, bb.getInt() & 0xffffffffL);
        setParameter(FLOW_MISORDERED, bb.getInt() & 0xffffffffL);

        Charset charset = Charset.forName("UTF-8");
        int limit = bb.limit();
        // The 68-byte limit stops decoding at the end of the hostname field; decode advances the
        // position, so comments start right after it.
        bb.limit(bb.position() + 68);
        String hostname = charset.decode(bb).toString();
        setParameter(CAP_HOSTNAME, hostname);
        // восстановление лимита bb
        bb.limit(limit);
        String comments = charset.decode(bb).toString();
        setParameter(COMMENTS, comments);
    }

    /**
     * Walks version 3 entries while more than 4 bytes remain: an unsigned 2-byte type, an unsigned
     * 2-byte length, then the value. A length beyond the remaining bytes aborts with an
     * IOException; most cases pass the declared length to readParameter and store the result.
     */
    protected void readHeaderTLV(ByteBuffer readBuffer) throws IOException {
        while (readBuffer.remaining() > 4) {
            int type = readBuffer.getShort() & 0xffff;
            int length = readBuffer.getShort() & 0xffff;
            if (length > readBuffer.remaining()) {
                throw new IOException("Invalid header entry length: " + length);
            }

            switch (type) {
                case FT_TLV_NULL: {
                    continue;
                }

                case FT_TLV_VENDOR: {
                    setParameter(VENDOR, readParameter(readBuffer, VENDOR, null, length));
                    continue;
                }

                case FT_TLV_EX_VER: {
                    // Kept in its own field as well, since asReaderImpl chooses the record size
                    // from it.
                    version = readParameter(readBuffer, VERSION, null, length);
                    setParameter(VERSION, version);
                    continue;
                }

                case FT_TLV_AGG_METHOD: {
                    // The aggregation method is read as one byte and not stored.
                    readBuffer.get();
                    continue;
                }

                case FT_TLV_EXPORTER_IP: {
                    setParameter(EXPORTER_IP, readParameter(readBuffer, EXPORTER_IP, null, length));
                    continue;
                }

                case FT_TLV_HEADER_FLAGS: {
                    setParameter(HEADER_FLAGS, readParameter(readBuffer, HEADER_FLAGS, null, length));
                    continue;
                }

                // Entries of unknown type are skipped by their declared length in the default case.
                case FT_TLV_CAP_START: {
                    // Capture times are read as 4-byte unsigned seconds and converted to
                    // milliseconds, without consulting the declared length.
                    setParameter(CAP_START, new Date((readBuffer.getInt() & 0xffffffffL) * 1000));
                    continue;
                }

                case FT_TLV_CAP_END: {
                    setParameter(CAP_END, new Date((readBuffer.getInt() & 0xffffffffL) * 1000));
                    continue;
                }

                case FT_TLV_ROT_SCHEDULE: {
                    setParameter(ROT_SCHEDULE, readParameter(readBuffer, ROT_SCHEDULE, null, length));
                    continue;
                }

                case FT_TLV_FLOW_COUNT: {
                    setParameter(FLOW_COUNT, readParameter(readBuffer, FLOW_COUNT, null, length));
                    continue;
                }

                case FT_TLV_FLOW_LOST: {
                    setParameter(FLOW_LOST, readParameter(readBuffer, FLOW_LOST, null, length));
                    continue;
                }

                case FT_TLV_FLOW_MISORDERED: {
                    setParameter(FLOW_MISORDERED, readParameter(readBuffer, FLOW_MISORDERED, null, length));
                    continue;
                }

                case FT_TLV_PKT_CORRUPT: {
                    setParameter(PKT_CORRUPT, readParameter(readBuffer, PKT_CORRUPT, null, length));
                    continue;
                }

                case FT_TLV_SEQ_RESET: {
                    setParameter(SEQ_RESET, readParameter(readBuffer, SEQ_RESET, null, length));
                    continue;
                }

                case FT_TLV_CAP_HOSTNAME: {
                    Charset charset = Charset.forName("UTF-8");
                    // The value is length bytes ending in a terminator: only length - 1 bytes are
                    // decoded, then the limit returns to the capacity, which equals the mapped
                    // header size, and the terminator byte is skipped.
                    readBuffer.limit(readBuffer.position() + length - 1);
                    String hostname = charset.decode(readBuffer).toString();
                    readBuffer.limit(readBuffer.capacity());
                    readBuffer.get();
                    setParameter(CAP_HOSTNAME, hostname);
                    continue;
                }

                case FT_TLV_COMMENTS: {
                    Charset charset = Charset.forName("UTF-8");
                    // Same layout as the hostname entry.
                    readBuffer.limit(readBuffer.position() + length - 1);
                    String comments = charset.decode(readBuffer).toString();
                    readBuffer.limit(readBuffer.capacity());
                    readBuffer.get();
                    setParameter(COMMENTS, comments);
                    continue;
                }

                default: {
                    readBuffer.position(readBuffer.position() + length);
                    continue;
                }
            }
        }

    }

    /**
     * Creates a reader only after initialisation, otherwise throws IllegalStateException. Its
     * buffer has the size chosen in asReaderImpl, heap for compressed input and direct otherwise,
     * and uses the file's byte order so record fields decode correctly.
     */
    @Override
    public FlowToolsLogReader newReader(Map<String, Object> params) {
        if (!inited) {
            throw new IllegalStateException();
        }
        ByteBuffer buffer;
        if (compressed) {
            buffer = ByteBuffer.allocate(readBufferSize);
        } else {
            buffer = ByteBuffer.allocateDirect(readBufferSize);
        }
        if (order == 1) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return initReader(new FlowToolsLogReader(this, buffer));
    }
}
