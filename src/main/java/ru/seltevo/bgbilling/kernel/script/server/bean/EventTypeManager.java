/*
 * Reads script event types from script_event_type over a connection supplied by the caller,
 * turning each row into an EventType through one shared row mapper. Lookups by execution mode, by
 * a comma-separated list of mid_eventId keys and by event id all sort by mid, then title.
 * filterNewEvents then narrows such a list in memory without touching the database.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.common.Utils;

public class EventTypeManager
{
	/**
	 * The caller owns this connection; the manager closes only its statements and result sets,
	 * never the connection.
	 */
	private Connection con;

	/**
	 * @param con
	 *            соединение с БД
	 */
	public EventTypeManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * Возвращает список доступных событий для заданного режима выполнения скрипта
	 * 
	 * @param mode
	 *            режим выполнения, отрицательное значение - все события
	 * @return список типов событий
	 * @throws BGException
	 */
	public List<EventType> getEventTypeList( int mode )
	    throws BGException
	{
		List<EventType> result = new ArrayList<EventType>();

		StringBuilder query = new StringBuilder();
		query.append( "SELECT * FROM script_event_type" );
		// Only values of zero and above add a filter. For example, mode 2 gives SELECT * FROM
		// script_event_type WHERE event_mode=2 ORDER BY mid, title, while -1 lists every type.
		if( mode > -1 )
			query.append( " WHERE event_mode=" ).append( mode );
		query.append( " ORDER BY mid, title" );

		try (PreparedStatement ps = con.prepareStatement( query.toString() ); ResultSet rs = ps.executeQuery();)
		{
			while( rs.next() )
			{
				result.add( getFromRS( rs ) );
			}
			return result;
		}
		catch( Exception ex )
		{
			// Any failure, from SQL or from the row mapper, is rethrown wrapped in a BGException.
			throw new BGException( ex );
		}
	}

	/**
	 * Возвращает список событий по списку идентификаторов вида mid_eventId через запятую
	 * 
	 * @return список типов событий
	 * @throws BGException
	 */
	public List<EventType> getEventTypeList( String idFilter )
	    throws BGException
	{
		List<EventType> result = new ArrayList<EventType>();

		// idFilter must be non-null; a blank filter skips the query and yields an empty list.
		if( Utils.notEmptyString( idFilter.trim() ) )
		{
			// The -1 limit keeps trailing empty entries, so "1_5," yields two values, the second
			// an empty string. Entries are not trimmed, so a space after a comma becomes part of
			// the value.
			String[] ids = idFilter.split( ",", -1 );
			StringBuilder placeholders = new StringBuilder();
			// One placeholder per entry: "1_5,2_7" gives ?,? bound to 1_5 and 2_7, and each is
			// compared with mid and event_id joined by an underscore.
			for( int i = 0; i < ids.length; i++ )
			{
				if( i > 0 )
					placeholders.append( ',' );
				placeholders.append( '?' );
			}

			String query = "SELECT * FROM script_event_type WHERE CONCAT(mid, '_', event_id) IN ( " + placeholders + " ) ORDER BY mid, title";
			try (PreparedStatement ps = con.prepareStatement( query ))
			{
				for( int i = 0; i < ids.length; i++ )
					ps.setString( i + 1, ids[i] );
				try (ResultSet rs = ps.executeQuery();)
				{
					while( rs.next() )
					{
						result.add( getFromRS( rs ) );
					}
				}
			}
			catch( Exception ex )
			{
				throw new BGException( ex );
			}
		}

		return result;
	}

	/**
	 * Shared by all three queries: mid is stored as the module id, and event_id stays a string.
	 */
	private EventType getFromRS( ResultSet rs )
	    throws SQLException
	{
		EventType result = new EventType();
		result.setId( rs.getInt( "id" ) );
		result.setModuleId( rs.getString( "mid" ) );
		result.setEventId( rs.getString( "event_id" ) );
		result.setTitle( rs.getString( "title" ) );

		return result;
	}

	public List<EventType> getEventTypesByEventId( String eventId )
	    throws BGException
	{
		List<EventType> result = new ArrayList<EventType>();

		String query = "SELECT * FROM script_event_type WHERE event_id=? ORDER BY mid, title";
		try (PreparedStatement ps = con.prepareStatement( query ))
		{
			ps.setString( 1, eventId );
			try (ResultSet rs = ps.executeQuery();)
			{
				while( rs.next() )
				{
					result.add( getFromRS( rs ) );
				}
			}
			return result;
		}
		catch( SQLException ex )
		{
			// Unlike the other two lookups, only SQLException is wrapped here; runtime exceptions
			// pass through unchanged.
			throw new BGException( ex );
		}
	}

	public List<EventType> filterNewEvents( List<EventType> in )
	{
		List<EventType> out = new ArrayList<EventType>();
		for( EventType et : in )
		{
			// Keeps the types whose event id Utils.parseInt maps to its default of -1. For
			// example, an event id of 12 is dropped and an event id of -1 is kept.
			if( Utils.parseInt( et.getEventId(), -1 ) == -1 )
			{
				out.add( et );
			}
		}
		return out;
	}
}
