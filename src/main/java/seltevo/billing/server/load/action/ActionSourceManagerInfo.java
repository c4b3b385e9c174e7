/*
 * Serves two queries for one calendar month: with no source_id it lists the module's sources for
 * that month, and with a source_id it builds a per-day hour map of that source's loading and
 * processing. Each map has keys 1 to 31 and an int in which bit h is set when hour h had the
 * event, so activity at hours 0 and 3 gives 9. The maps are filled from the monthly source_data
 * table, task_proccess and task_load, and are then written out together as 31 "day" elements.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;
import seltevo.billing.server.load.bean.Source;
import seltevo.billing.server.load.bean.SourceManager;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;

/**
 * Получить список источников за месяц либо помесячную информацию о загрузке и обработке источника
 */
public class ActionSourceManagerInfo extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int source_id = getIntParameter( "source_id", -1 );
		int month = getIntParameter( "month", -1 );
		int year = getIntParameter( "year", -1 );
		// source_id is not checked here; leaving it at -1 selects the list branch.
		if( mid == -1 || month == -1 || year == -1 )
			return;

		// Calendar months start at 0, so month 3 becomes index 2. date2 is the first day of the
		// next month and serves as an exclusive upper bound, and month 12 rolls it into January of
		// the following year.
		Calendar date1 = new GregorianCalendar( year, month - 1, 1 );
		Calendar date2 = (Calendar) date1.clone();
		date2.add( Calendar.MONTH, 1 );

		SourceManager sm = new SourceManager(con);

		if( source_id == -1 )
		{
			List<Source> listSource = sm.getSourceList(mid, date1.getTime(), date2.getTime() );

			Element listEL = createElement( rootNode, "list" );
			for( Source source : listSource )
			{
				Element element = createElement( listEL, "item" );
				element.setAttribute( "id", String.valueOf( source.getId() ) );
				element.setAttribute( "title", source.getTitle() );
				element.setAttribute( "sourceType", String.valueOf( source.getType() ) );

				Preferences prefs = new Preferences( source.getConfig(), "\r\n");
		        // use.load is read from the config as newline-separated preferences and is emitted
		        // only when positive.
		        if( prefs.getInt("use.load", 0 ) > 0 )
		        	element.setAttribute( "use.load", "1" );
			}
		}
		else
		{
			Element info = createElement( rootNode, "info" );

			Source source = sm.getSource( source_id );
			Preferences prefs = new Preferences( source.getConfig(), "\r\n" );
	        if( prefs.getInt("use.load", 0 ) > 0 )
	        	info.setAttribute( "use.load", "1" );

			Hashtable<Integer, Integer> daysLoad = new Hashtable<Integer, Integer>( 31 );
			Hashtable<Integer, Integer> daysProcess = new Hashtable<Integer, Integer>( 31 );
			Hashtable<Integer, Integer> daysLabel = new Hashtable<Integer, Integer>( 31 );
			Hashtable<Integer, Integer> daysZero = new Hashtable<Integer, Integer>( 31 );

			// Every day key is pre-filled with zero so that the final loop can call toString on
			// all 31 entries, including days the month lacks.
			Integer zero = Integer.valueOf( 0 ); 

			for( int i = 1; i <= 31; i++ )
			{
				Integer day = Integer.valueOf( i );

				daysLoad.put( day, zero );
				daysProcess.put( day, zero );
				daysLabel.put( day, zero );
				daysZero.put( day, zero );
			}

			// Loading data lives in one table per month, named by yyyyMM; if that table does not
			// exist, v1, v2, v5 and v6 stay zero.
			String tableName = "source_data_" + TimeUtils.format( date1, "yyyyMM" );
			if( ServerUtils.tableExists( con, tableName ) )
			{
				String query = "SELECT dayofmonth( dt ), hour( dt ), process, modtime, size FROM " + tableName + " WHERE source_id=?";
				PreparedStatement ps = con.prepareStatement( query );
				ps.setInt( 1, source_id );
				ResultSet rs = ps.executeQuery();
				while( rs.next() )
				{
					Integer value;
					Integer day = rs.getInt( 1 );
					int hh = rs.getInt( 2 );

					// A positive modtime marks the hour as loaded; among those rows, one with size
					// under 150 and process bit 2 clear also marks the hour in daysZero.
					if( rs.getLong( "modtime" ) > 0 )
					{
						value = daysLoad.get( day );
						if( value != null )
						{
							value |= 1 << hh;
							daysLoad.put( day, value );
						}

						if( rs.getLong( "size" ) < 150 && ( rs.getInt( "process" ) & 2 ) == 0 )
						{
							value = daysZero.get( day );
							if( value != null )
							{
								value |= 1 << hh;
								daysZero.put( day, value );
							}
						}
					}

					// Process bit 1 feeds daysProcess and bit 2 feeds daysLabel, independently of
					// modtime.
					if( (rs.getInt( "process" ) & 1) > 0 )
					{
						value = daysProcess.get( day );
						if( value != null )
						{
							value |= 1 << hh;
							daysProcess.put( day, value );
						}
					}

					if( (rs.getInt( "process" ) & 2) > 0 )
					{
						value = daysLabel.get( day );
						if( value != null )
						{
							value |= 1 << hh;
							daysLabel.put( day, value );
						}
					}
				}
				rs.close();
			}

			Hashtable<Integer, Integer> daysInProcess = new Hashtable<Integer, Integer>( 31 );
			for( int i = 1; i <= 31; i++ )
			{
				Integer day = Integer.valueOf( i );
				daysInProcess.put( day, zero );
			}

			// Rows with param 0 or param equal to the source both count for this source; the range
			// runs from date1 inclusive to date2 exclusive.
			String query = "SELECT dayofmonth( dt ), hour( dt ) FROM task_proccess WHERE mid=? AND ( param=0 OR param=? ) AND dt>=? AND dt<?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, mid );
			ps.setInt( 2, source_id );
			ps.setDate( 3, new Date( date1.getTime().getTime() ) );
			ps.setDate( 4, new Date( date2.getTime().getTime() ) );
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				Integer day = rs.getInt( 1 );

				Integer value = daysInProcess.get( day );
				if( value == null )
					continue;

				// Math.pow(2, hour) sets the same bit as 1 << hour for hours 0 to 23.
				value |= (int)Math.pow( 2, rs.getInt( 2 ) );
				daysInProcess.put( day, value );
			}
			rs.close();

			Hashtable<Integer, Integer> daysInLoad = new Hashtable<Integer, Integer>( 31 );
			for( int i = 1; i <= 31; i++ )
			{
				Integer day = Integer.valueOf( i );
				daysInLoad.put( day, zero );
			}

			// Only task_load rows whose param is this source and whose source belongs to mid are
			// counted.
			query = "SELECT dayofmonth( dt ), hour( dt ) FROM task_load AS t1, source AS t2 WHERE t1.param=t2.id AND t2.mid=? AND param=? AND dt>=? AND dt<?";
			ps = con.prepareStatement( query );
			ps.setInt( 1, mid );
			ps.setInt( 2, source_id );
			ps.setDate( 3, TimeUtils.convertCalendarToSqlDate( date1 ) );
			ps.setDate( 4, TimeUtils.convertCalendarToSqlDate( date2 ) );
			rs = ps.executeQuery();
			while( rs.next() )
			{
				Integer day = rs.getInt( 1 );

				// Unlike the other maps, a day missing from daysInLoad is added with its value
				// starting at 0 instead of being skipped.
				Integer value = 0;
				if( daysInLoad.containsKey( day ) )
					value = daysInLoad.get( day );

				value |= (int)Math.pow( 2, rs.getInt( 2 ) );
				daysInLoad.put( day, value );
			}
			rs.close();

			for( int i = 1; i <= 31; i++ )
			{
				Integer day = Integer.valueOf( i );

				// The attributes are v1 loaded, v2 processed, v3 process tasks, v4 load tasks, v5
				// label bit and v6 zero-marked hours, each an hour bit mask.
				Element element = createElement( info, "day" );
				element.setAttribute( "id", day.toString() );
				element.setAttribute( "v1", daysLoad.get( day ).toString() );
				element.setAttribute( "v2", daysProcess.get( day ).toString() );
				element.setAttribute( "v3", daysInProcess.get( day ).toString() );
				element.setAttribute( "v4", daysInLoad.get( day ).toString() );
				element.setAttribute( "v5", daysLabel.get( day ).toString() );
				element.setAttribute( "v6", daysZero.get( day ).toString() );
			}
		}
	}
}
