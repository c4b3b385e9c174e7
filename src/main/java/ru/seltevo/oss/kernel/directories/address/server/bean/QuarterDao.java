/*
 * Reads quarters from the address_quarter table using the shared city-item DAO: it supplies empty
 * Quarter beans for row mapping, runs city-scoped mask searches through the parent's search, and
 * counts a city's quarters.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;

public class QuarterDao
	extends AbstractCityItemDao<Quarter>
{
	public QuarterDao( Connection con )
	{
		super( con, "address_quarter" );
	}

	@Override
	protected Quarter newBean()
	{
		return new Quarter();
	}

	/**
	 * Does nothing when searchResult is null; a row that fails to map is logged and passed on as
	 * null.
	 */
	public void searchQuarterList( SearchResult<Quarter> searchResult, int cityId, String quarterMask )
	{
		if( searchResult != null )
		{
			super.searchStreetList( searchResult, cityId, quarterMask, rs -> {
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

	/**
	 * Counts rows whose cityid column equals cityId.
	 */
	public int cityQuarterCount( int cityId )
		throws BGException
	{
		return getEntityCount( cityId, "cityid" );
	}
}
