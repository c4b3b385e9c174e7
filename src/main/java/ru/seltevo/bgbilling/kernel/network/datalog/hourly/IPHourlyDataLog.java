package ru.seltevo.bgbilling.kernel.network.datalog.hourly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.flowtools.FlowToolsLog;
import ru.seltevo.bgbilling.kernel.network.datalog.v1.OldDataLog;
import ru.seltevo.common.ParameterMap;

/**
 * The {@link HourlyDataLog} implementation for IP records.
 */
public class IPHourlyDataLog extends HourlyDataLog<ReadableDataLog<? extends DataLogReader<?>>, DataLogReader<?>, FlowReader>
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Constructs data log for the given data source id on the given hour, using configuration
     * from "log.dir" parameter.
     *
     * @param setup    the configuration container.
     * @param sourceId the data source id.
     * @param hour     the hour.
     */
    public IPHourlyDataLog(final ParameterMap setup, final int sourceId, final Calendar hour)
    {
        this(setup, "log.dir", sourceId, hour);
    }

    /**
     * Constructs data log for the given data source id on the given hour, using configuration
     * from the given parameter.
     *
     * @param setup    the configuration container.
     * @param logDirParamName the parameter name for log directory path.
     * @param sourceId the data source id.
     * @param hour     the hour.
     */
    public IPHourlyDataLog(final ParameterMap setup, final String logDirParamName, final int sourceId, final Calendar hour)
    {
        super(path(setup, sourceId, logDirParamName), hour);
    }

    /**
     * Constructs data log for the given directory on the given hour.
     *
     * @param path the directory with data log files.
     * @param hour the hour.
     */
    public IPHourlyDataLog(final File path, final Calendar hour)
    {
        super(path, hour);
    }

    @Override
    protected ReadableDataLog<? extends DataLogReader<?>> newDataLog(File file) throws IOException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Opening " + file.getAbsolutePath());
        }

        // Reads at most the first 8 bytes to pick a format; the channel is rewound to 0 before any
        // matching log is built, so each log type parses its own header.
        final ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        final RandomAccessFile raf = new RandomAccessFile(file, "r");
        final FileChannel readChannel = raf.getChannel();
        readChannel.read(buffer);
        buffer.flip();

        // An empty file yields no bytes after flip; both channel and file are closed here and null
        // is returned, so callers must accept a null log.
        if (!buffer.hasRemaining())
        {
            log.warn("Datalog file with size=0 " + file.getAbsolutePath());
            readChannel.close();
            raf.close();
            return null;
        }

        // Checked before the flow-tools magic because it compares a full int while the flow-tools
        // test only compares the first two bytes.
        if (buffer.limit() >= 4 && buffer.getInt(0) == BGDataLog.MAGIC) // MAGIC
        {
            readChannel.position(0);
            return new IPDataLog(0, file, raf, readChannel);
        }
        else if (buffer.limit() >= 2 && buffer.getShort(0) == FlowToolsLog.magic) // MAGIC FLOWTOOLS
        {
            readChannel.position(0);
            return new FlowToolsLog(file, raf, readChannel);
        }
        else if (buffer.limit() >= 8 && buffer.getInt(0) == 0 && buffer.getInt(4) == 0 && !Pattern.matches("^log_\\d\\d$", file.getName()))
        {
            log.warn("Datalog file with header=0x00000000 " + file.getAbsolutePath());

            String eventId = "collector.datalog.error";
            // Any failure while sending the alarm is only logged, so a damaged file is still
            // closed and skipped.
            try
            {
                String description = "Обнаружен поврежденный лог-файл. При обработке файл будет пропущен:" + '\n' +
                        file.getAbsolutePath();

                // The 300000 ms argument is passed with the event id on each damaged file found.
                AlarmSender.sendAlarm(
                        eventId, 300000L,
                        "IPNCollector: обнаружен поврежденный лог-файл", description
                        );
            }
            catch (Throwable e)
            {
                log.error(e.getMessage(), e);
            }

            readChannel.close();
            raf.close();
            return null;
        }

        // Anything not matched above is read as the old format, which also needs the hour.
        readChannel.position(0);
        return new OldDataLog(file, raf, readChannel, hour);
    }

    @Override
    protected final FlowReader reader(final DataLogReader<?> dataLogReader)
    {
        // Assumes every reader produced by the logs opened here implements FlowReader; any other
        // reader fails with ClassCastException.
        return (FlowReader)dataLogReader;
    }
}
