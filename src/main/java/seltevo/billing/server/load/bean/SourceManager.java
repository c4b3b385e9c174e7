/*
 * Reads and writes rows of the source table over the JDBC Connection passed to the constructor.
 * Every reader builds Source beans through getSourceFromRs, so the mapping from columns to
 * properties lives in one place. A source belongs to a module id (mid) and may have a date1..date2
 * validity window, where a NULL end is open. Most methods print and swallow errors and return an
 * empty list, null or nothing; only the lookup by type and id list throws SQLException to its
 * caller.
 */
package seltevo.billing.server.load.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class SourceManager
{
	private Connection con;
	public SourceManager( Connection con )
	{
		this.con = con;
	}
	
	/**
	 * Inserts when the id is zero or negative and otherwise updates that row. Both statements use
	 * parameters 1 to 9 in the same order. Parameter 10 is mid on insert and the row id on update,
	 * so an update never moves a source to another module.
	 */
	public void updateSource( Source source )
	{
		try
        {
			String query = null;
			PreparedStatement ps = null;
			if( source.getId() <= 0 )
			{
				query = "INSERT INTO source ( title, date1, date2, comment, source_type, host_or_dir, user, pswd, config, mid ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
				ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
				ps.setInt( 10, source.getMid() );
			}
			else
			{
				query = "UPDATE source set title=?, date1=?, date2=?, comment=?, source_type=?, host_or_dir=?, user=?, pswd=?, config=? WHERE id=?";
				ps = con.prepareStatement( query );
				ps.setInt( 10, source.getId() );
			}
			ps.setString( 1, source.getTitle() );
			ps.setDate( 2, TimeUtils.convertCalendarToSqlDate( source.getDate1() ) );
			ps.setDate( 3, TimeUtils.convertCalendarToSqlDate( source.getDate2() ) );
			ps.setString( 4, source.getComment() );
			ps.setInt( 5, source.getType() );
			ps.setString( 6, source.getHostOrDir() );
			ps.setString( 7, source.getUser() );
			ps.setString( 8, source.getPswd() );
			ps.setString( 9, source.getConfig() );
			ps.executeUpdate();
			
			if( source.getId() <= 0 )
			{
				// Storing the generated key on the bean means a second call with the same bean
				// updates the row rather than inserting it again.
				source.setId( ServerUtils.lastInsertId( ps ) );
			}
        } catch( Exception e )
        {
			// A failed insert leaves the bean's id at zero or below.
			e.printStackTrace();
        }
	}
	
	/**
	 * Sources of one module sorted by title; if an error occurs, the list holds only the rows read
	 * before it.
	 */
	public List<Source> getSourceList( int mid )
	{
		List<Source> result = new ArrayList<>();
		try
		{
			String query = "SELECT * FROM source WHERE mid=? ORDER BY title";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, mid );
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				result.add( getSourceFromRs( rs ) );
			}
			rs.close();
			ps.close();
		} catch( Exception e )
        {
			e.printStackTrace();
        }
		return result;
	}

	/**
	 * Returns sources whose window overlaps dateFrom..dateTo. For example, with dateFrom on day 10
	 * and dateTo on day 20, a source starting on day 20 is excluded, but one ending on day 10 is
	 * kept.
	 */
	public List<Source> getSourceList( int mid, Date dateFrom, Date dateTo )
	{
		List<Source> result = new ArrayList<>();
		try
		{
			int index = 1;
			String query = null;
			ResultSet rs = null;
			PreparedStatement ps = null;
			query = "SELECT * FROM source WHERE mid=? AND ( isNull(date1) OR date1<? ) AND ( isNull(date2) OR date2>=? ) ORDER BY title";
			ps = con.prepareStatement( query );
			ps.setInt( index++, mid );
			// The binding order follows the SQL, so dateTo feeds the date1 test and dateFrom feeds
			// the date2 test. A null argument throws here, inside the try, and gives an empty
			// list.
			ps.setDate( index++, new java.sql.Date( dateTo.getTime() ) );
			ps.setDate( index++, new java.sql.Date( dateFrom.getTime() ) );
			
			rs = ps.executeQuery();
			while( rs.next() )
			{
				result.add( getSourceFromRs( rs ) );
			}
			rs.close();
			ps.close();
		} catch( Exception e )
        {
			e.printStackTrace();
        }
		return result;
	}

	/**
	 * A null date drops the window filter and returns every source of the module in no set order.
	 * Otherwise it returns only sources active on that day, with both ends inclusive.
	 */
	public List<Source> getSourceList( int mid, Calendar date )
	{
		List<Source> result = new ArrayList<>();
		try
		{
			String query = "SELECT * FROM source WHERE mid=? ";
			if( date != null )
			{
				query += "AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)";
			}
			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, mid );
			// This must match the test above, because parameters 2 and 3 exist only when the
			// clause was appended.
			if( date != null )
			{
				ps.setDate( 2, TimeUtils.convertCalendarToSqlDate( date ) );
				ps.setDate( 3, TimeUtils.convertCalendarToSqlDate( date ) );
			}
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				result.add( getSourceFromRs( rs ) );
			}
			rs.close();
			ps.close();
		} catch( Exception e )
        {
			e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Errors here, including a malformed idList, propagate as SQLException.
	 */
	public List<Source> getSourceList( int mid, int type, Calendar date, String idList ) throws SQLException
	{
		List<Source> result = new ArrayList<Source>();
		List<Integer> ids = parseIdList( idList );
		// There is one placeholder per parsed id, so the ids are bound rather than pasted into the
		// SQL. "3, 7" gives "?, ?", and those ids bind at 5 and 6 after the four fixed parameters.
		StringBuilder placeholders = new StringBuilder();
		for( int i = 0; i < ids.size(); i++ )
		{
			placeholders.append( i == 0 ? "?" : ", ?" );
		}
		// An empty list becomes IN ( NULL), which matches no row in SQL, so it yields an empty
		// result instead of a syntax error.
		if( ids.isEmpty() )
		{
			placeholders.append( "NULL" );
		}
		String query = "SELECT * FROM source WHERE mid=? AND source_type=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?) AND id IN ( " + placeholders + ")";
		PreparedStatement ps = con.prepareStatement( query );
		ps.setInt( 1, mid );
		ps.setInt( 2, type );
		ps.setDate( 3, TimeUtils.convertCalendarToSqlDate( date ) );
		ps.setDate( 4, TimeUtils.convertCalendarToSqlDate( date ) );
		int index = 5;
		for( Integer id : ids )
		{
			ps.setInt( index++, id );
		}
		
		ResultSet rs = ps.executeQuery();
		while( rs.next() )
		{
			result.add( getSourceFromRs( rs ) );
		}
		rs.close();
		ps.close();
		return result;
	}

	/**
	 * Splits on commas, trims each part and skips blanks, so " 3, ,7 " yields [3, 7]. Null gives
	 * an empty list and duplicates are kept. A part such as "x" aborts with SQLException "Invalid
	 * id: x".
	 */
	private static List<Integer> parseIdList( String idList ) throws SQLException
	{
		List<Integer> ids = new ArrayList<Integer>();
		if( idList == null )
		{
			return ids;
		}
		for( String part : idList.split( "," ) )
		{
			String value = part.trim();
			if( value.length() == 0 )
			{
				continue;
			}
			try
			{
				ids.add( Integer.parseInt( value ) );
			}
			catch( NumberFormatException e )
			{
				throw new SQLException( "Invalid id: " + value, e );
			}
		}
		return ids;
	}

	public Source getSource( int id )
	{
		Source result = null;
		try
		{
			String query = "SELECT * FROM source WHERE id=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, id );
			ResultSet rs = ps.executeQuery();
			if( rs.next() )
			{
				result = getSourceFromRs( rs );
			}
			rs.close();
			ps.close();
		} catch( Exception e )
        {
			e.printStackTrace();
        }
		return result;
	}
	
	public void deleteSource( int id )
	{
		try
		{
			String query = "DELETE FROM source WHERE id=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, id );
			ps.executeUpdate();
			ps.close();
		} catch( Exception e )
        {
			e.printStackTrace();
        }
	}
	
	/**
	 * Columns are read by name, so the column order of SELECT * does not matter. The caller must
	 * already have moved the cursor onto a row.
	 */
	private Source getSourceFromRs( ResultSet rs ) throws SQLException
	{
		Source result = new Source();
		result.setId( rs.getInt( "id" ) );
		result.setMid( rs.getInt( "mid" ) );
		result.setTitle( rs.getString( "title" ) );
		result.setComment( rs.getString( "comment" ) );
		result.setType( rs.getInt( "source_type" ) );
		result.setHostOrDir( rs.getString( "host_or_dir" ) );
		result.setUser( rs.getString( "user" ) );
		result.setPswd( rs.getString( "pswd" ) );
		result.setDate1( TimeUtils.convertDateToCalendar( rs.getDate( "date1" ) ) );
		result.setDate2( TimeUtils.convertDateToCalendar( rs.getDate( "date2" ) ) );
		result.setConfig( rs.getString( "config" ) );
		return result;
	}
}
