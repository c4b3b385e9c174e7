/*
 * Process-wide cache of contract status settings, held in one eagerly created instance. Global
 * data (titles, the non-deprecated and manually settable status lists, web change rules and the
 * default status) is parsed from Setup at construction and again whenever the module 0
 * configuration changes. Per-module sets of active and suspend codes are parsed on first request
 * and dropped when that module's configuration changes, so the next request reads them again.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ModuleConfigModifiedEvent;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public class StatusCache
{
	private static Logger log = LogManager.getLogger();

	private static StatusCache instance = new StatusCache();

	public final static StatusCache getInstance()
	{
		return instance;
	}

	public static final String DEFAULT_STATUS_LIST = "0:Активен;1:В отключении;2:Отключен;3:Закрыт;4:Приостановлен;5:В подключении";

	private volatile Map<Integer, String> statusTitleMap; // id -> title
	
	private volatile List<Status> usingStatusList;
	private volatile List<Status> manualStatusList;
	private volatile WebStatusChangeRules webChangeRules;
	
	private volatile Map<Integer, Set<Integer>> modulesActiveCodes = new ConcurrentHashMap<>();
	private volatile Map<Integer, Set<Integer>> modulesSuspendCodes = new ConcurrentHashMap<>();
	private volatile int defaultStatus = 0;
	
	private StatusCache()
	{
		reloadStatusList();

		try
		{
			EventProcessor.getInstance().addListener( new EventListener<ModuleConfigModifiedEvent>()
			{
				@Override
				public void notify( ModuleConfigModifiedEvent e, final EventListenerContext ctx )
				{
					// Module id 0 stands for the global configuration that holds the status list;
					// any other id only invalidates that module's cached code sets.
					if( e.getModuleId() == 0 )
					{
						log.info( "Reload contract status list..." );
						reloadStatusList();
					}
					else
					{
						log.info( "Reload module " + e.getModuleId() + " active status codes..." );
						modulesActiveCodes.remove( e.getModuleId() );
						modulesSuspendCodes.remove( e.getModuleId() );
					}
				}
			}, ModuleConfigModifiedEvent.class );
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
		}
	}

	private void reloadStatusList()
	{
		Setup setup = Setup.getSetup();

		Map<Integer, String> statusTitleMap = new HashMap<>();
		List<Status> usingStatusList = new ArrayList<>();
		List<Status> manualStatusList = new ArrayList<>();
		
		// The deprecated set is read from contract.status.deprecated, falling back to the value of
		// contract.status.deprected and then to empty.
		Set<Integer> deprecatedStatusSet = Utils.toIntegerSet( setup.get( "contract.status.deprecated", setup.get( "contract.status.deprected", "" ) ) );
		Set<Integer> noManualStatus = Utils.toIntegerSet( setup.get( "contract.status.no.manual.set", "1,5" ) );

		String statusListString = setup.get( "contract.status.list", DEFAULT_STATUS_LIST );

		StringTokenizer st = new StringTokenizer( statusListString, ";" );
		while( st.hasMoreTokens() )
		{
			String[] id_title = st.nextToken().split( ":" );

			// Tokens that split into anything other than two parts are skipped; with the defaults,
			// deprecated is empty and no-manual is {1,5}, so all six statuses are in use and 0, 2,
			// 3 and 4 can be set by hand.
			if( id_title.length == 2 )
			{
				Status status = new Status( Utils.parseInt( id_title[0] ), id_title[1] );
				statusTitleMap.put( status.getId(), status.getTitle() );

				if( !deprecatedStatusSet.contains( status.getId() ) )
				{
					usingStatusList.add( status );
				}

				if( !noManualStatus.contains( status.getId() ) )
				{
					manualStatusList.add( status );
				}
			}
		}

		// Fields are replaced only after parsing finishes, each with a fully built collection, so
		// concurrent readers keep using the previous ones until then.
		this.statusTitleMap = statusTitleMap;
		this.usingStatusList = usingStatusList;
		this.manualStatusList = manualStatusList;
		this.webChangeRules = new WebStatusChangeRules( setup );
		this.defaultStatus = setup.getInt( "contract.status.default", 0 );
	}

	public String getStatusTitle( int id )
	{
		if( statusTitleMap.containsKey( id ) )
			return statusTitleMap.get( id );
		// Unknown ids still get a title, for example id 9 gives ??? (9).
		return "??? (" + id + ")";
	}
	
	public int getDefaultStatus()
	{
		return defaultStatus;
	}

	/**
	 * Лист статусов, исключая устаревшие.
	 */
	public List<Status> getStatusList()
	{
		return usingStatusList;
	}

	/**
	 * Лист статусов, которые можно назначать вручную.
	 */
	public List<Status> getManualStatusList()
	{
		return manualStatusList;
	}
	
	/**
	 * Возвращает множество активных статусов для модуля.
	 */
	public Set<Integer> getModuleActiveStatusSet( int moduleId )
	{
		return getCodes( modulesActiveCodes, moduleId, "contract.status.active.codes", "0" );
	}
	
	public Set<Integer> getModuleSuspendStatusSet( int moduleId )
	{
		return getCodes( modulesSuspendCodes, moduleId, "contract.status.suspend.codes", "3,4" );
	}
	
	/**
	 * Shares the suspend cache with the one-argument form, so whichever default is used on the
	 * first miss for a module stays in force until that module's configuration changes.
	 */
	public Set<Integer> getModuleSuspendStatusSet( int moduleId, String def )
	{
		return getCodes( modulesSuspendCodes, moduleId, "contract.status.suspend.codes", def );
	}
	
	private Set<Integer> getCodes(	Map<Integer, Set<Integer>> codesMap, int moduleId, String key, String defaultCodes )
	{
		// Once stored, even an empty set is kept, so absent or bad settings are not reparsed until
		// the configuration event clears the entry.
		Set<Integer> result = codesMap.get( moduleId );
		if( result == null )
		{
			final Pattern patternComma = Pattern.compile( "\\s*,\\s*" );
			
			result = new HashSet<>();
			String valuesStr = Setup.getSetup().getModuleSetup( moduleId ).get(
					key, defaultCodes );
			
			if( Utils.notBlankString( valuesStr ) )
			{
				String[] values = patternComma.split( valuesStr );

				for( String value : values )
				{
					// Values that parse below zero, including the -1 default passed here, are
					// logged and skipped; for example 0, 4, -2 yields {0, 4} plus one logged
					// error.
					int status = Utils.parseInt( value.trim(), -1 );
					if( status >= 0 )
					{
						result.add( status );
					}
					else
					{
						log.error( "Error value " + key + "=" + valuesStr );
					}
				}
			}
			
			codesMap.put( moduleId, result );
		}
		return result;
	}

	public boolean isModuleActiveStatus( int moduleId, int id )
	{
		// With the default setting only status 0 counts as active.
		return getModuleActiveStatusSet( moduleId ).contains( id );
	}
	
	public WebStatusChangeRules getWebStatusChangeRules() {
		return webChangeRules;
	}
}
