/*
 * Hourly logger for RADIUS data. It creates one RadiusHourlyDataLogEntry per source, using the
 * source's id as the controller id, "datalog.radius.dir" for the directory and "radius" as the
 * file directory parameter name. Timing is left to the base class, which receives the given
 * executor.
 */
package ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;

import javax.naming.NamingException;

import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLogger;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.RadiusDataLog;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.RadiusDataLogWriter;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Idable;

public class RadiusHourlyDataLogger extends HourlyDataLogger<RadiusDataLogWriter, RadiusDataLog, RadiusHourlyDataLogEntry> {
    @ConstructorProperties({"scheduledExecutor"})
    public RadiusHourlyDataLogger(ScheduledExecutorService scheduledExecutor) throws NamingException {
        // Looks up the "setup" ParameterMap in the server's naming environment, so a failed lookup
        // surfaces as NamingException.
        this((ParameterMap) DefaultServerSetup.getEnvironment().lookup("setup"), scheduledExecutor);
    }

    public RadiusHourlyDataLogger(ParameterMap setup, ScheduledExecutorService scheduledExecutor) {
        super(setup, scheduledExecutor, 20L);
    }

    @Override
    protected RadiusHourlyDataLogEntry newEntry(ParameterMap setup, Idable source, Calendar logCal) throws IOException {
        return new RadiusHourlyDataLogEntry(setup, "datalog.radius.dir", source.getId(), null, "radius", logCal);
    }
}
