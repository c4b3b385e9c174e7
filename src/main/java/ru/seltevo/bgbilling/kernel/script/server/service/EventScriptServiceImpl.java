/*
 * Web service for event-script links. It lists event types, with module or plugin names prefixed
 * to their titles, and lists scripts as id-title pairs. It also reads, saves and deletes links,
 * and deletes script functions. All work goes through the connection from getConnection. Saving or
 * deleting a link, and deleting a function, each publish an event through EventProcessor once the
 * database step returns without throwing; only deleteFunction commits explicitly.
 */
package ru.seltevo.bgbilling.kernel.script.server.service;

import seltevo.billing.server.script.bean.FunctionManager;
import seltevo.billing.server.script.bean.ScriptManager;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.bgbilling.kernel.script.server.bean.EventScriptLinkDao;
import ru.seltevo.bgbilling.kernel.script.server.bean.EventTypeManager;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptBackupManager;
import ru.seltevo.bgbilling.kernel.script.server.dev.EventScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.EventScriptBase;
import ru.seltevo.bgbilling.kernel.script.server.event.EventScriptLinkDeletedEvent;
import ru.seltevo.bgbilling.kernel.script.server.event.EventScriptLinkModifiedEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService" )
public class EventScriptServiceImpl
	extends AbstractService
	implements EventScriptService
{
	@Override
	public List<EventType> getEventTypeList( int mode, boolean onlyNew ) throws BGException
	{
		EventTypeManager eventTypeManager = new EventTypeManager( getConnection() );
		
		List<EventType> result = eventTypeManager.getEventTypeList( mode );
		
		// The filter runs on the list already chosen by mode, and titles are decorated afterwards
		// for whichever list is returned.
		if( onlyNew )
			result = eventTypeManager.filterNewEvents( result );

		fillTitles( result );
		
		return result;
	}
	
	@Override
	public List<IdTitle> getScriptList() throws BGException
	{
		// Each script is reduced to its id and title; Stream.toList gives an unmodifiable list.
		return new ScriptManager( getConnection() ).getScriptList().stream()
			.map( f -> new IdTitle( f.getId(), f.getTitle() ) ).toList();
	}
	
	@Override
	public List<EventScriptLink> getEventLinksByScript( int scriptId ) throws BGException
	{
		// -1 and every non-negative id pass; lower values are rejected before any query.
		if( scriptId < -1 )
			throw new BGIllegalArgumentException();
		
		// try-with-resources closes the DAO once the list is read, also on failure.
		try( EventScriptLinkDao dao = new EventScriptLinkDao( getConnection() ) )
		{
			return dao.getScriptLinkListByScript( scriptId );
		}
	}
	
	@Override
	public void updateEventScriptLink( EventScriptLink link ) throws BGException
	{
		// The placeholder " --- " counts as no class, so such a link is rejected like a blank
		// name.
		if( Utils.isBlankString( link.getClassName() ) || " --- ".equals( link.getClassName() ) )
		{
			throw new BGMessageException( "Не указано имя класса." );
		}

		if( Utils.isBlankString( link.getEventKey() ) )
		{
			throw new BGMessageException( "Не указано событие." );
		}

		if( Utils.isBlankString( link.getTitle() ) )
		{
			throw new BGMessageException( "Не указано имя скрипта." );
		}

		try( EventScriptLinkDao eventScriptLinkDao = new EventScriptLinkDao( getConnection() ) )
		{
			eventScriptLinkDao.update( link );
		}
		
		// Reached only if update did not throw; listeners receive the same link object that was
		// passed in.
		EventProcessor.getInstance().publish( new EventScriptLinkModifiedEvent( link ) );
	}
	
	@Override
	public EventScriptLink getEventScriptLink( int id ) throws BGException
	{
		EventScriptLink eventScriptLink = null;
		
		try( EventScriptLinkDao eventScriptLinkDao = new EventScriptLinkDao( getConnection() ) )
		{
			eventScriptLink = eventScriptLinkDao.get( id );
		}
		
		return eventScriptLink;
	}
	
	@Override
	public void deleteEventScriptLink( int id ) throws BGException
	{
		try( EventScriptLinkDao eventScriptLinkDao = new EventScriptLinkDao( getConnection() ) )
		{
			eventScriptLinkDao.delete( id );
		}
		
		// Published after the delete returns; the event holds only the id.
		EventProcessor.getInstance().publish( new EventScriptLinkDeletedEvent( id ) );
	}
	
	/**
	 * Prefixes each title with its owner. Module id "0" keeps the title. "p12" looks up plugin UID
	 * 12 and yields "Плагин <name> => <title>". Any other id, such as "5", looks up module 5 and
	 * yields "Модуль <module title> => <title>". An owner that cannot be found leaves the title
	 * unchanged, and the list is modified in place.
	 */
	private void fillTitles( List<EventType> types )
	{
		for( EventType eventType : types )
		{
			String title = eventType.getTitle();
			String moduleId = eventType.getModuleId();
			
			if( !moduleId.equals( "0" ) )
			{
				if( moduleId.startsWith( "p" ) )
				{
					//для плагина
					int pluginUid = Utils.parseInt( moduleId.substring( 1 ) );
					BGPluginServer plugin = BGPluginManagerServer.getManager().getPluginByUID( pluginUid );
					if( plugin != null )
					{
						title = "Плагин " + plugin.getName() + " => " + title ;
					}
				}
				else
				{
					BGModule module = ModuleCache.getInstance().getModule( Utils.parseInt( moduleId ) );
					if( module != null )
					{
						title = "Модуль " + module.getTitle() + " => " + title;
					}
				}
			}
			eventType.setTitle( title );
		}
	}
	
	@Override
	public List<EventType> getEventTypesByEventId( String eventId ) throws BGException
	{
		return new EventTypeManager( getConnection() ).getEventTypesByEventId( eventId );
	}
	
	@Override
	public List<EventScriptLink> getEventLinks() throws BGException
	{
		List<EventScriptLink> links = null;
		
		try( EventScriptLinkDao eventScriptLinkDao = new EventScriptLinkDao( getConnection() ) )
		{
			links = eventScriptLinkDao.getScriptLinkList();
		}
		
		return links;
	}
	
	/**
	 * Names the interface for event script classes; getSuperclassName names the base class that
	 * already implements it.
	 */
	@Override
	public String getInterfaceName()
	{
		return EventScript.class.getName();
	}
	
	@Override
	public String getSuperclassName()
	{
		return EventScriptBase.class.getName();
	}
	
	@Override
	public void deleteFunction( int id ) throws BGException
	{
		// Backups and the function are removed through this one connection, which is then
		// committed once, so both deletions reach the database in the same commit.
		Connection con = getConnection();
		
		try( ScriptBackupManager scriptBackupManager = new ScriptBackupManager( con ) )
		{
			scriptBackupManager.deleteBackups( id, ScriptBackup.FUNCTION );
		}
		
		new FunctionManager( con ).deleteFunction( id );
		
		try
		{
			// A commit failure is reported to the caller, and no change event is published.
			con.commit();
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		
		// Subscribers are told about the function by id after the commit.
		EventProcessor.getInstance().publish( new ScriptFunctionModifiedEvent( id ) );
	}
}
