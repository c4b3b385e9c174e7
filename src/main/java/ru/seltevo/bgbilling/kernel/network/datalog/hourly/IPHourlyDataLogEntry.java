/*
 * Creates an IP data log for one data source and hour, then attaches buffer, log-type, compression
 * and distribution parameters based on the source's type name and configuration. Compression
 * settings are resolved in two passes. General keys come first, with level and strategy defaults
 * chosen by compression type. Keys specific to the source type can then override each value.
 * Buffer size comes from a source-type key, then a general key, then a fixed default.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.hourly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLogEntry;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.common.ParameterMap;

public class IPHourlyDataLogEntry
        extends HourlyDataLogEntry<IPDataLog>
{
    /**
     * All arguments go unchanged to the base entry constructor; IPHourlyDataLogger passes null for
     * parameters.
     */
    public IPHourlyDataLogEntry(final ParameterMap setup, final String logDirParamName, final int sourceId, final String sourceConfig,
                                final String typeName, final Calendar hour, final Map<DataLog.Parameter<?>, Object> parameters)
            throws IOException
    {
        super(setup, logDirParamName,sourceId, sourceConfig, typeName, hour, parameters);
    }

    @Override
    protected IPDataLog create(final int dataLogId, final File file, final RandomAccessFile raf, final String sourceTypeName, final ParameterMap sourceConfig)
    {
        // RandomAccessFile.getChannel returns the file's single channel, so the log and raf share
        // one open file.
        final IPDataLog log = new IPDataLog(dataLogId, file, raf, raf.getChannel());

        // IP_DATALOG_TYPE
        final IPDataLog.IPDataLogType logType = new IPDataLog.IPDataLogType();
        // Sub-type and its version start at 0, and only the snmp branch below changes them.
        logType.logSubType = 0;
        logType.logSubTypeVersion = 0;

        // COMPRESSION
        final BGDataLog.Compression compression = new BGDataLog.Compression();
        // Type defaults to 1 when the key is absent. The switch then picks defaults from it: 1
        // gives level 5 and strategy 1, 3 gives level 3 and strategy 0, and any other value gives
        // level 5 and strategy 0.
        compression.type = sourceConfig.getInt("datalog.compression.type", 1);

        final int defaultLevel;
        final int defaultStrategy;
        switch (compression.type)
        {
            case 1:
            {
                defaultLevel = 5;
                defaultStrategy = 1;
                break;
            }
            case 3:
            {
                defaultLevel = 3;
                defaultStrategy = 0;
                break;
            }
            default:
            {
                defaultLevel = 5;
                defaultStrategy = 0;
            }
        }
        // Explicit datalog.compression.level and strategy keys win over the switch defaults; with
        // no keys set at all, the result is type 1, level 5, strategy 1.
        compression.level = sourceConfig.getInt("datalog.compression.level", defaultLevel);
        compression.strategy = sourceConfig.getInt("datalog.compression.strategy", defaultStrategy);

        // BUFFER
        final BGDataLog.Buffer buffer = new BGDataLog.Buffer();

        // Names are compared exactly and case-sensitively; any other name, null included, falls
        // through to the last branch with log type 1.
        if ("sflow".equals(sourceTypeName))
        {
            // IP_DATALOG_TYPE
            logType.logType = 2;

            // BUFFER
            buffer.type = 1;
            // The lookup order is datalog.flow.chunk.size, then datalog.chunk.size, then 4096 *
            // 128 = 524288 bytes. The compression keys below start from the general values, so
            // each one overrides only when set. Overriding the type here keeps the level and
            // strategy defaults picked for the general type.
            buffer.size = sourceConfig.getInt("datalog.flow.chunk.size", sourceConfig.getInt("datalog.chunk.size", 4096 * 128));
            compression.type = sourceConfig.getInt("datalog.flow.compression.type", compression.type);
            compression.level = sourceConfig.getInt("datalog.flow.compression.level", compression.level);
            compression.strategy = sourceConfig.getInt("datalog.flow.compression.strategy", compression.strategy);
        }
        else if ("snmp".equals(sourceTypeName))
        {
            // IP_DATALOG_TYPE
            logType.logType = 3;
            logType.logSubType = 1;
            logType.logSubTypeVersion = 1;

            // BUFFER
            buffer.type = 0;
            // snmp has its own key with the same fallback chain and a smaller default of 4096 / 2
            // = 2048.
            buffer.size = sourceConfig.getInt("datalog.snmp.buffer.size", sourceConfig.getInt("datalog.buffer.size", 4096 / 2));
            // For the default, 2048 % 76 = 72, so the size becomes 1976; any configured value
            // below 76 becomes 0.
            buffer.size = buffer.size - buffer.size % 76; // round down to a multiple of 76

            // COMPRESSION
            compression.type = sourceConfig.getInt("datalog.snmp.compression.type", compression.type);
            compression.level = sourceConfig.getInt("datalog.snmp.compression.level", compression.level);
            compression.strategy = sourceConfig.getInt("datalog.snmp.compression.strategy", compression.strategy);
        }
        else if ("netflow9".equals(sourceTypeName))
        {
            // IP_DATALOG_TYPE
            logType.logType = 4;

            // BUFFER
            buffer.type = 1;
            buffer.size = sourceConfig.getInt("datalog.flow.chunk.size", sourceConfig.getInt("datalog.chunk.size", 4096 * 128));
            compression.type = sourceConfig.getInt("datalog.flow.compression.type", compression.type);
            compression.level = sourceConfig.getInt("datalog.flow.compression.level", compression.level);
            compression.strategy = sourceConfig.getInt("datalog.flow.compression.strategy", compression.strategy);
        }
        else if ("ipfix".equals(sourceTypeName))
        {
            // IP_DATALOG_TYPE
            logType.logType = 5;

            // BUFFER
            buffer.type = 1;
            buffer.size = sourceConfig.getInt("datalog.flow.chunk.size", sourceConfig.getInt("datalog.chunk.size", 4096 * 128));
            compression.type = sourceConfig.getInt("datalog.flow.compression.type", compression.type);
            compression.level = sourceConfig.getInt("datalog.flow.compression.level", compression.level);
            compression.strategy = sourceConfig.getInt("datalog.flow.compression.strategy", compression.strategy);
        }
        else // netflow
        {
            // IP_DATALOG_TYPE
            logType.logType = 1;

            // BUFFER
            buffer.type = 1;
            buffer.size = sourceConfig.getInt("datalog.flow.chunk.size", sourceConfig.getInt("datalog.chunk.size", 4096 * 128));
            compression.type = sourceConfig.getInt("datalog.flow.compression.type", compression.type);
            compression.level = sourceConfig.getInt("datalog.flow.compression.level", compression.level);
            compression.strategy = sourceConfig.getInt("datalog.flow.compression.strategy", compression.strategy);
        }

        // All four parameters are set before the log is returned; DISTRIBUTED gets a fresh default
        // instance with nothing read from configuration.
        log.setParameter(IPDataLog.BUFFER, buffer);
        log.setParameter(IPDataLog.IP_DATALOG_TYPE, logType);
        log.setParameter(IPDataLog.COMPRESSION, compression);
        log.setParameter(IPDataLog.DISTRIBUTED, new BGDataLog.Distributed());

        return log;
    }
}
