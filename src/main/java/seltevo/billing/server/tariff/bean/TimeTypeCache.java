/*
 * Keeps an in-memory map from time type id to its parsed TimeLimitSet, loaded from the database on
 * first use and rebuilt after time types change. A static initializer starts a thread that
 * subscribes to TimeTypesChangedEvent; each event pushes the reload deadline one minute ahead and
 * starts a ReloadThread if none is running, so a burst of changes ends in a single reload after
 * the last event. A reload builds a fresh map and swaps the volatile reference, so readers get
 * either the old or the new map in full.
 */
package seltevo.billing.server.tariff.bean;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.timetype.event.TimeTypesChangedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public class TimeTypeCache {
	
    private static final Logger log = LogManager.getLogger();

	/**
	 * Delay of 60,000 ms between the last change event and the reload.
	 */
	private static final long RELOAD_AFTER_CORRECT = 60*1000L;
	
	private static volatile Map<Integer, TimeLimitSet> limitMap;
	
	private static volatile long reloadTime;
	/**
	 * Non-null while a reload is pending; the event listener starts a new thread only when this is
	 * null.
	 */
	private static volatile Thread reloadThread;
	
	static {
		new Thread("TimeTypeCacheInit") {
			public void run() {
				try {
					EventProcessor.getInstance().addListener(new EventListener<TimeTypesChangedEvent>(){
						@Override
						public void notify(TimeTypesChangedEvent e, EventListenerContext ctx) throws BGException {
							TimeTypeCache.reloadTime = System.currentTimeMillis() + RELOAD_AFTER_CORRECT;
							if( reloadThread == null )
							{
								reloadThread = new ReloadThread();
							}
						}
					}, TimeTypesChangedEvent.class);
				} catch(Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}.start();
	}
	
	private static class ReloadThread extends Thread
	{
		public ReloadThread() {
			start();
		}
		
		@Override
		public void run() {
			try
			{
				// Sleeping in a loop is needed because events that arrive during the sleep move
				// reloadTime further ahead.
				while( System.currentTimeMillis() < reloadTime )
				{
					sleep( reloadTime - System.currentTimeMillis() );
				}
				
				loadTimeTypes();
			}
			catch( Exception e )
			{
				log.error(e.getMessage(), e);
			}
			finally
			{
				// Cleared even after a failure, so the next change event can start a fresh thread.
				reloadThread = null;
			}
		}
	}
	
	private static Object loadMutex = new Object();

    public static Map<Integer, TimeLimitSet> getLimitMap() {
		// Loads only while no map exists; later refreshes come from change events.
		if( limitMap == null)
        {
            synchronized( loadMutex )
            {
				loadTimeTypes();
            }
		}
		return limitMap;
	}

    private static void loadTimeTypes()
    {
		log.info("Reloading time types..");
		
		Connection con = Setup.getSetup().getDBConnectionFromPool();
		
		try {
            Map<Integer, TimeLimitSet> limitMap = new HashMap<Integer, TimeLimitSet>();

			for (TimeType type : new TimeTypeManger(con).getTypeList()) {
				String data = type.getData();
				limitMap.put(type.getId(), new TimeLimitSet(data));
			}
            // The shared reference is replaced only after every type has been parsed. On an
            // exception the previous map stays in place, and if none was ever loaded getLimitMap
            // returns null.
            TimeTypeCache.limitMap = limitMap;
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
		finally {
			// The pooled connection is returned whether loading succeeded or not.
			ServerUtils.closeConnection(con);
		}
    }
}
