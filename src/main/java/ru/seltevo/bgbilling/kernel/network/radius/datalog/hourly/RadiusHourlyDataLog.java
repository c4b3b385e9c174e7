/*
 * Groups RADIUS data logs into hourly files and finds a stored packet by data log id, chunk id and
 * position. The constructors take the directory either directly or from the server setup, by
 * default through the "datalog.radius.dir" parameter and the id. newDataLog opens each file as a
 * RadiusDataLog whose id comes from the file. Both find methods walk the readers in order and
 * drain each non-matching one before fetching the next.
 */
package ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLog;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.RadiusDataLog;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.RadiusDataLogReader;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public class RadiusHourlyDataLog extends HourlyDataLog<ReadableDataLog<? extends DataLogReader<?>>, DataLogReader<?>, Object> {
    public RadiusHourlyDataLog(DefaultServerSetup defaultServerSetup, int id, Calendar calendar) {
        this(defaultServerSetup, "datalog.radius.dir", id, calendar);
    }
    public RadiusHourlyDataLog(DefaultServerSetup defaultServerSetup, String name, int id, Calendar calendar) {
        super(path(defaultServerSetup, id, name), calendar);
    }
    public RadiusHourlyDataLog(File path, Calendar calendar) {
        super(path, calendar);
    }

    @Override
    protected RadiusDataLog newDataLog(File file, RandomAccessFile rf, FileChannel channel) {
        return new RadiusDataLog(getDataLogId(file), file, rf, channel);
    }

    @Override
    protected final RadiusDataLogReader reader(final DataLogReader<?> r) {
        // The cast expects readers created by RadiusDataLog.newReader, which builds
        // RadiusDataLogReader instances.
        return (RadiusDataLogReader) r;
    }

    /**
     * Continues from the given reader, or starts with the next one when null. Each mismatched
     * reader is moved to its end. The search stops at the first log with the requested id and
     * returns that reader positioned at the chunk and position, or null if the position is not
     * found there or no log matches.
     */
    public RadiusDataLogReader find(RadiusDataLogReader radiusReader, int dataLogId, int _dataChunkId, int _dataPosition) {
        RadiusDataLogReader reader = radiusReader != null ? radiusReader : (RadiusDataLogReader) nextReader(null, false);
        while(reader != null) {
            if(reader.getDataLog().getId() != dataLogId) {
                reader.moveToEnd();
                reader = (RadiusDataLogReader) nextReader(null, false);
            } else {
                if(reader.find(_dataChunkId, _dataPosition)) {
                    return reader;
                } else {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Performs the same walk, always beginning with nextReader, and returns the packet at the
     * found position while dropping its UID; it returns null if the log or position is absent or
     * the record fails to parse.
     */
    public RadiusPacket find(int dataLogId, int _dataChunkId, int _dataPosition) {
        RadiusDataLogReader reader = (RadiusDataLogReader) nextReader(null, false);
        while(reader != null) {
            if(reader.getDataLog().getId() != dataLogId) {
                reader.moveToEnd();
                reader = (RadiusDataLogReader) nextReader(null, false);
            } else {
                if(reader.find(_dataChunkId, _dataPosition)) {
                    long[] packetUID = new long[1];
                    return reader.read(packetUID);
                } else {
                    break;
                }
            }
        }
        return null;
    }
}
