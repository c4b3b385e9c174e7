/*
 * Hourly DHCP data logger that creates one DhcpHourlyDataLogEntry per source and hour, using the
 * given scheduled executor.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp.datalog.hourly;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;

import javax.naming.NamingException;

import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLogger;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLog;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLogWriter;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Idable;

public class DhcpHourlyDataLogger
    extends HourlyDataLogger<DhcpDataLogWriter, DhcpDataLog, DhcpHourlyDataLogEntry>
{
    /**
     * This constructor takes the setup named "setup" from the server environment. A failed lookup
     * surfaces as NamingException.
     */
    @ConstructorProperties( "scheduledExecutor" )
    public DhcpHourlyDataLogger( final ScheduledExecutorService executor )
        throws NamingException
    {
        this( (ParameterMap) DefaultServerSetup.getEnvironment().lookup( "setup" ), executor );
    }

    public DhcpHourlyDataLogger( final ParameterMap setup, final ScheduledExecutorService executor )
    {
        super( setup, executor, 60L );
    }

    @Override
    protected DhcpHourlyDataLogEntry newEntry( final ParameterMap setup, final Idable _source, final Calendar hour )
        throws IOException
    {
        // The directory parameter datalog.dhcp.dir matches the one DhcpHourlyDataLog reads from,
        // so written logs can be found again. The type is "dhcp" and the source config is null.
        return new DhcpHourlyDataLogEntry( setup, "datalog.dhcp.dir", _source.getId(), null, "dhcp", hour );
    }
}
