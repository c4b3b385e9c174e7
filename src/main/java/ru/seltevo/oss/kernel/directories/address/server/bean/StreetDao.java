/*
 * Reads streets from the address_street table: one street's postal index, a title search joined
 * with city and country, the full list sorted by title, mask searches within a city, and per-city
 * counts. The title search falls back to the parent's city listing when both text filters are
 * blank. Otherwise it builds SQL whose placeholders are bound in the order they were appended. SQL
 * errors are wrapped in BGException.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;

public class StreetDao
	extends AbstractCityItemDao<Street>
{
	public StreetDao( Connection con )
	{
		super( con, "address_street" );
	}

	@Override
	protected Street newBean()
	{
		return new Street();
	}

	/**
	 * Returns the p_index column for the street, or null when no row has that id.
	 */
	public String getPostIndex( int streetId )
		throws BGException
	{
		String index = null;
		String query = "SELECT p_index FROM " + tableName + " WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement( query ))
		{
			ps.setInt( 1, streetId );

			try(ResultSet rs = ps.executeQuery())
			{
				if( rs.next() )
				{
					index = rs.getString( 1 );
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		return index;
	}

	public List<Street> search( int cityId, String title, String cityTitle, Page page )
		throws BGException
	{
		// With both text filters blank, delegates to the parent's list(cityId, title); cityId is
		// used only on this path.
		if( Utils.isBlankString( title ) && Utils.isBlankString( cityTitle ) )
		{
			return list( cityId, title );
		}

		String[] args = null;

		StringBuilder sb = new StringBuilder();

		sb.append( "SELECT address_street.*, city.title as cityTitle, CONCAT(city.title, ', ', address_street.title) as tt, country.*, city.* FROM " + tableName + " " );
		sb.append( " LEFT JOIN address_city as city ON city.id=address_street.cityid" );
		sb.append( " LEFT JOIN address_country as country ON country.id=city.country_id" );

		// The constant true condition lets each optional filter below start with AND.
		sb.append( " WHERE true" );

		if( !Utils.isBlankString( cityTitle ) )
		{
			sb.append( " AND city.title LIKE ?" );
		}

		if( Utils.notBlankString( title ) )
		{
			// one LIKE condition per word of the title
			args = title.trim().split( "\\s+" );
			// For example, title "Lenin pr" gives two conditions, later bound as %Lenin% and %pr%,
			// so a row must contain both words.
			sb.append( " AND address_street.title LIKE ?".repeat( args.length ) );
		}

		sb.append( " ORDER BY address_street.title" );

		int pageSize = 0;
		int pageIndex = 0;
		if( page != null )
		{
			pageSize = page.getPageSize();
			pageIndex = page.getPageIndex();
			// A page index of zero or below turns paging off; the limit is appended only when both
			// size and index are positive.
			if( pageIndex <= 0 )
			{
				pageSize = 0;
			}
		}

		if( pageSize > 0 && pageIndex > 0 )
		{
			sb.append( page.sqlLimit() );
		}
		try(PreparedStatement ps = con.prepareStatement( sb.toString() ))
		{
			// Binds in the order the placeholders were appended: the city pattern first, then one
			// pattern per title word.
			int idx = 0;
			if( !Utils.isBlankString( cityTitle ) )
			{
				ps.setString( ++idx, "%" + cityTitle + "%" );
			}
			if( Utils.notBlankString( title ) )
			{
				for( int i = 0; i < args.length; i++ )
				{
					if( args[i].length() > 0 )
					{
						ps.setString( ++idx, "%" + args[i] + "%" );
					}
				}
			}
			List<Street> result = new ArrayList<>();
			try(ResultSet rs = ps.executeQuery();)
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
			throw new BGException( ex );
		}
	}

	/**
	 * Lists every street with no filter, sorted by the street title column.
	 */
	@Override
	public List<Street> list()
		throws BGException
	{
		return super.list( null, tableName + ".title" );
	}

	/**
	 * Does nothing when searchResult is null; a row that fails to map is logged and passed on as
	 * null.
	 */
	public void searchStreetList( SearchResult<Street> searchResult, int cityId, String streetMask )
	{
		if( searchResult != null )
		{
			super.searchStreetList( searchResult, cityId, streetMask, rs -> {
				try
				{
					return this.getFromRS( rs );
				}
				catch( Exception ex )
				{
					getLogger().error( ex );
					return null;
				}
			} );
		}
	}

	public int cityStreetCount( int cityId )
		throws BGException
	{
		return getEntityCount( cityId, "cityid" );
	}
}
