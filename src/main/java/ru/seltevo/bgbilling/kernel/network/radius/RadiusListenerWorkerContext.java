/*
 * Server context for RADIUS workers that also appends raw packet bytes to an hourly data log when
 * a data logger is given. writeRecord cuts time into slices of dataLogger.hourPart milliseconds
 * and reloads the map of hourly entries only when a record falls into a different slice than the
 * previous one. It then asks the logger for the writer of that hour and NAS, passing a weak map of
 * writers keyed by entry.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.nio.ByteBuffer;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.RadiusDataLogWriter;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly.RadiusHourlyDataLogEntry;
import ru.seltevo.bgbilling.kernel.network.radius.datalog.hourly.RadiusHourlyDataLogger;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.sql.ConnectionSet;

public class RadiusListenerWorkerContext extends ServerContext {
	private static final Logger logger = LogManager.getLogger();

    private final RadiusHourlyDataLogger dataLogger;
    /**
     * Long.MIN_VALUE forces the first writeRecord call to load the entry map.
     */
    private long currentHourPart = Long.MIN_VALUE;
    private ConcurrentHashMap<Integer, RadiusHourlyDataLogEntry> hourEntryMap;
    
    private final WeakHashMap<RadiusHourlyDataLogEntry, RadiusDataLogWriter> writerMap = new WeakHashMap<RadiusHourlyDataLogEntry, RadiusDataLogWriter>();
    
    /**
     * Equivalent to the other constructor with autoCommit set to false.
     */
    @Deprecated
    public RadiusListenerWorkerContext(Setup setup, int moduleId, RadiusHourlyDataLogger dataLogger) {
        super(setup, ConnectionSet.newInstance(setup, false), moduleId, -1);
        this.dataLogger = dataLogger;
    }
    
    public RadiusListenerWorkerContext(Setup setup, int moduleId, boolean autoCommit, RadiusHourlyDataLogger dataLogger) {
    	super(setup, ConnectionSet.newInstance(setup, autoCommit), moduleId, -1);
        this.dataLogger = dataLogger;
    }

    /**
     * With no data logger this does nothing, and positions keep whatever the caller put there.
     */
    public final void writeRecord(final Idable nas, int[] positions, final ByteBuffer data, final long now) {
        if( dataLogger == null )
            return;

        // Example: with hourPart 600000 and now 3725000, the slice start is 3600000, and the hour
        // computed below is also 3600000.
        Long hourPart=now/dataLogger.hourPart*dataLogger.hourPart;
        if( hourPart!=currentHourPart ){
            hourEntryMap=dataLogger.getForHourPart(hourPart);
            currentHourPart=hourPart;
        }
        long hour=now/3600000L*3600000L;
        RadiusDataLogWriter writer=dataLogger.getWriter(hourEntryMap, writerMap, hour, nas);
        // Write failures are logged, not thrown, so the caller still records whatever positions
        // holds.
        try{
            writer.writeRecord(data, now, positions);
        } catch(Exception e){
            logger.error("IOException", e);
        }
    }
}
