/*
 * Builds hourly RADIUS log entries. Each RadiusDataLog it creates uses the file's channel, gets
 * the default "radius" compression and receives a STREAMING parameter taken from the setup.
 */
package ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLogEntry;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.RadiusDataLog;
import ru.seltevo.common.ParameterMap;

public class RadiusHourlyDataLogEntry extends HourlyDataLogEntry<RadiusDataLog> {
    public RadiusHourlyDataLogEntry(ParameterMap setup, String prefix, int controllerId, String controllerConfig, String pojoFileDirParamName, Calendar logCal) throws IOException {
        super(setup, prefix, controllerId, controllerConfig, pojoFileDirParamName, logCal, null);
    }

    @Override
    protected RadiusDataLog create(int dataLogId, File file, RandomAccessFile raf, String prefix, ParameterMap setup) {
        RadiusDataLog dataLog = new RadiusDataLog(dataLogId, file, raf, raf.getChannel());
        setDefaultCompression(setup, dataLog, "radius");
        BGDataLog.Streaming streaming = new BGDataLog.Streaming();
        // "datalog.radius.streaming" defaults to 1, so the shared, locked writer is used unless
        // this is configured otherwise. The byte cast keeps only the low 8 bits, so 256 becomes 0
        // and 128 becomes -128, and both disable streaming because only positive values enable it.
        streaming.value = (byte)setup.getInt("datalog.radius.streaming", 1);
        dataLog.setParameter(BGDataLog.STREAMING, streaming);
        return dataLog;
    }
}
