/*
 * Builds TariffModuleTreeSet objects for a contract from database rows or from given contract
 * tariffs, resolving every tree id through the shared TariffTreeCache for the requested module.
 * The contract-based methods run two queries in turn, personal tree links first and tariff plans
 * second, appending to one list through loadTreeEntries, so personal links come ahead of plan
 * trees in lookup order. Four prepared statements are created on first use, kept for later calls
 * and closed by close(); the connection is only borrowed and is never closed here.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Доступ к дереву тарифного плана договора в определенном разрезе (модуля).
 *
 */
public class TariffModuleTreeSetDao
	implements AutoCloseable
{
	private final static Logger log = LogManager.getLogger();

	/**
	 * Supplied by the caller and left open by close().
	 */
	private final Connection con;

	/**
	 * Each statement is prepared once per instance and re-bound on every call, so all calls on one
	 * instance share these statements and their parameters.
	 */
	private PreparedStatement realtimeTariffPS = null;
	private PreparedStatement realtimePersonalTariffPS = null;
	private PreparedStatement dayTariffPS = null;
	private PreparedStatement dayPersonalTariffPS = null;

	public TariffModuleTreeSetDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * Реального времени
	 *
	 * @param emid
	 *          - идентификатор группы объектов
	 * @param eid
	 *          - идентификатор объекта
	 */
	public TariffModuleTreeSet getRealtimeTariffTreeSet( int contractId, Date time, String module, int moduleId, int emid, int eid )
		throws BGException
	{
		final List<TariffModuleTreeSet.Entry> result = new ArrayList<>(8);

		try
		{
			final java.sql.Date sqlTime = TimeUtils.convertDateToSqlDate( time );
			final Calendar utilCalendar = new GregorianCalendar();

			// Personal links are loaded first and carry 0 as the contract tariff id. Only rows not
			// ended before the given day are selected, so links starting later are included and
			// TariffModuleTreeSet filters them by time. Rows for the given object sort ahead of
			// the general 0/0 rows when emid and eid are positive, then by pos, and this order
			// becomes the lookup priority.
			PreparedStatement ps = realtimePersonalTariffPS;
			if( ps == null )
			{
				ps = realtimePersonalTariffPS =
					con.prepareStatement( "SELECT " +
						"tree_id, date1, date2, 0" +
						" FROM contract_tree_link" +
						" WHERE cid=? AND ((emid=0 AND eid=0) OR (emid=? AND eid=?)) AND (date2 IS NULL OR date2>=?)" +
						" ORDER BY emid DESC, eid DESC, pos ASC" );
			}
			ps.setInt( 1, contractId );
			ps.setInt( 2, emid );
			ps.setInt( 3, eid );

			ps.setDate( 4, sqlTime );
			loadTreeEntries( module, moduleId, result, utilCalendar, ps );

			// Tariff plan trees are appended after the personal ones; here the zero date also
			// counts as an open end.
			ps = realtimeTariffPS;
			if( ps == null )
			{
				ps = realtimeTariffPS =
					con.prepareStatement( "SELECT tree_id, date1, date2, contract_tariff.id" +
						" FROM contract_tariff INNER JOIN tariff_plan ON contract_tariff.tpid=tariff_plan.id" +
						" WHERE cid=? AND ((emid=0 AND eid=0) OR (emid=? AND eid=?)) AND ( isNull(date2) OR date2='0000-00-00' OR date2>=? )" +
						" ORDER BY emid DESC, eid DESC, pos ASC" );
			}
			ps.setInt( 1, contractId );
			ps.setInt( 2, emid );
			ps.setInt( 3, eid );
			ps.setDate( 4, sqlTime );
			loadTreeEntries( module, moduleId, result, utilCalendar, ps );
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}

		return new TariffModuleTreeSet( result );
	}

	/**
	 * Реального времени
	 *
	 * @param tariffList
	 *          - список тарифных планов
	 */
	public TariffModuleTreeSet getRealtimeTariffTreeSet( String module, int moduleId, List<ContractTariff> tariffList )
		throws BGException
	{
		final List<TariffModuleTreeSet.Entry> result = new ArrayList<>(8);

		// An empty list gives an empty set without any query.
		if( !tariffList.isEmpty() )
		{
			// Distinct plan ids are put into an IN list built as text; each tariff is then matched
			// back through the id-to-tree map.
			final String query =
				"SELECT id, tree_id" +
					" FROM tariff_plan" +
					" WHERE id IN (" + Utils.toString( tariffList.stream().map( a -> a.getTariffPlanId() ).collect( Collectors.toSet() ) ) + ")";

			try(PreparedStatement ps = con.prepareStatement( query ))
			{
				final Map<Integer, Integer> tariffTreeMap = new HashMap<>();
				try(ResultSet rs = ps.executeQuery())
				{
					while( rs.next() )
					{
						tariffTreeMap.put( rs.getInt( 1 ), rs.getInt( 2 ) );
					}
				}
				final TariffTreeCache tariffTreeCache = TariffTreeCache.getInstance();
				final Calendar utilCalendar = new GregorianCalendar();
				for( ContractTariff tariff : tariffList )
				{
					Integer treeId = tariffTreeMap.get( tariff.getTariffPlanId() );
					if( treeId == null )
					{
						// A plan with no tree row is logged and skipped instead of failing the
						// whole call.
						log.error( "Not found treeId for tariff: " + tariff.getTariffPlanId() );
						continue;
					}
					// A null reference means the cache could not load the tree, and the tariff is
					// left out.
					AtomicReference<TariffModuleTree> treeRef = tariffTreeCache.getModuleTree( con, treeId, moduleId, module );
					if( treeRef != null )
					{
						result.add( new TariffModuleTreeSet.Entry( treeRef, tariff.getId(), TimeUtils.convertDateToMillisFrom( utilCalendar, tariff.getPeriod().getDateFrom() ), TimeUtils.convertDateToMillisTo( utilCalendar, tariff.getPeriod().getDateTo() ) ) );
					}
				}
			}
			catch( Exception ex )
			{
				throw new BGException( ex );
			}
		}

		return new TariffModuleTreeSet( result );
	}

	@Deprecated
	public TariffModuleTreeSet getTariffTreeSetForDay( int contractId, Calendar time, String module, int moduleId, int emid, int eid )
		throws BGException
	{
		// The calendar's own time zone decides which local day is used.
		LocalDate localDate = LocalDateTime.ofInstant( time.toInstant(), time.getTimeZone().toZoneId() ).toLocalDate();
		return getTariffTreeSetForDay(contractId, localDate, module, moduleId, emid, eid);
	}

	/**
	 * Для расчета за прошедший период (периодические)
	 *
	 * @param emid
	 *          - идентификатор группы объектов
	 * @param eid
	 *          - идентификатор объекта
	 */
	public TariffModuleTreeSet getTariffTreeSetForDay( int contractId, LocalDate time, String module, int moduleId, int emid, int eid )
		throws BGException
	{
		final List<TariffModuleTreeSet.Entry> result = new ArrayList<>(8);
		try
		{
			// The day must fall between date1 and date2, either of which may be null, or the zero
			// date in contract_tariff, to mean an open bound.
			final java.sql.Date day = TimeUtils.convertLocalDateToSqlDate( time );
			final Calendar utilCalendar = new GregorianCalendar();

			PreparedStatement ps = dayPersonalTariffPS;
			if( ps == null )
			{
				ps =
					dayPersonalTariffPS =
						con.prepareStatement( "SELECT " +
							"tree_id, date1, date2, 0" +
							" FROM contract_tree_link" +
							" WHERE cid=? AND ((emid=0 AND eid=0) OR (emid=? AND eid=?))" +
							"  AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)" +
							" ORDER BY emid DESC, eid DESC, pos ASC" );
			}
			ps.setInt( 1, contractId );
			ps.setInt( 2, emid );
			ps.setInt( 3, eid );
			ps.setDate( 4, day );
			ps.setDate( 5, day );
			loadTreeEntries( module, moduleId, result, utilCalendar, ps );

			ps = dayTariffPS;
			if( ps == null )
			{
				ps = dayTariffPS =
					con.prepareStatement( "SELECT tree_id, date1, date2, contract_tariff.id" +
						" FROM contract_tariff INNER JOIN tariff_plan ON contract_tariff.tpid=tariff_plan.id" +
						" WHERE cid=? AND ((emid=0 AND eid=0) OR (emid=? AND eid=?))" +
						" AND ( isNull(date1) OR date1='0000-00-00' OR date1<=? ) AND ( isNull(date2) OR date2='0000-00-00' OR date2>=? )" +
						" ORDER BY emid DESC, eid DESC, pos ASC" );
			}
			ps.setInt( 1, contractId );
			ps.setInt( 2, emid );
			ps.setInt( 3, eid );
			ps.setDate( 4, day );
			ps.setDate( 5, day );
			loadTreeEntries( module, moduleId, result, utilCalendar, ps );
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}
		return new TariffModuleTreeSet( result );
	}

	/**
	 * Reads rows of tree id, start date, end date and contract tariff id, in that column order,
	 * from an already bound statement and appends one entry per tree the cache can supply. Dates
	 * become millisecond bounds through TimeUtils using the shared calendar; a null reference from
	 * the cache drops the row.
	 */
	private void loadTreeEntries( String module, int moduleId, List<TariffModuleTreeSet.Entry> result, Calendar utilCalendar, PreparedStatement ps )
		throws SQLException
	{
		final TariffTreeCache tariffTreeBuilder = TariffTreeCache.getInstance();
		try(ResultSet rs = ps.executeQuery())
		{
			while( rs.next() )
			{
				// The cache returns the same reference for the same tree and module, so entries in
				// different sets share it and see reloads.
				final AtomicReference<TariffModuleTree> treeRef = tariffTreeBuilder.getModuleTree( con, rs.getInt( 1 ), moduleId, module );
				if( treeRef != null )
				{
					final TariffModuleTreeSet.Entry entry =
						new TariffModuleTreeSet.Entry( treeRef, rs.getInt( 4 ), TimeUtils.convertDateToMillisFrom( utilCalendar, rs.getDate( 2 ) ),
							TimeUtils.convertDateToMillisTo( utilCalendar, rs.getDate( 3 ) ) );
					result.add( entry );
				}
			}
		}
	}

	private void freeResources()
		throws BGException
	{
		try
		{
			// Only statements that were created and are still open get closed, so close() can run
			// after partial use or more than once.
			if( check( realtimePersonalTariffPS ) )
			{
				realtimePersonalTariffPS.close();
			}
			if( check( realtimeTariffPS ) )
			{
				realtimeTariffPS.close();
			}
			if( check( dayPersonalTariffPS ) )
			{
				dayPersonalTariffPS.close();
			}
			if( check( dayTariffPS ) )
			{
				dayTariffPS.close();
			}
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}

	private boolean check( PreparedStatement ps )
		throws SQLException
	{
		return ps != null && !ps.isClosed();
	}

	@Override
	public void close()
		throws BGException
	{
		freeResources();
	}
}
