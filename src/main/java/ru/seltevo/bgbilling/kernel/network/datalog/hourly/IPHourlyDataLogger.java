/*
 * Supplies the hourly logger for IP data logs. For each source and hour it builds an entry that
 * takes its directory from the "log.dir" setting and configures the log from the source's id,
 * configuration and type name.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.hourly;

import seltevo.billing.server.load.bean.Source;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;

import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLogger;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLogWriter;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Idable;

public class IPHourlyDataLogger extends HourlyDataLogger<IPDataLogWriter, IPDataLog, IPHourlyDataLogEntry>
{
    public IPHourlyDataLogger(final ParameterMap setup, final ScheduledExecutorService executor)
    {
        super(setup, executor, 20L);
    }

    @Override
    protected IPHourlyDataLogEntry newEntry(final ParameterMap setup, final Idable idable, final Calendar hour)
            throws IOException
    {
        // The Idable must be a Source; any other type throws ClassCastException here.
        final Source source = (Source)idable;
        final String sourceTypeName = Source.typeToName(source.getType());

        return new IPHourlyDataLogEntry(setup, "log.dir", source.getId(), source.getConfig(), sourceTypeName, hour, null);
    }
}
