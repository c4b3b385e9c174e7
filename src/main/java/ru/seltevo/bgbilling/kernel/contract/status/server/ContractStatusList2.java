/*
 * Variant of ContractStatusList built on the generic AbstractPeriodItemSet, whose period items
 * also carry the status code, so callers can tell which status holds in each interval. The
 * StatusPeriod class token is passed to the base together with every array of entries, and update
 * and remove return a new ContractStatusList2 wrapping the base-class result.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.Calendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.util.AbstractPeriodItemSet;

public class ContractStatusList2
	extends AbstractPeriodItemSet<ContractStatusList2.StatusPeriod>
{
	static class StatusPeriod
		extends AbstractPeriodItemSet.PeriodItem
	{
		public final int status;

		public StatusPeriod( int id, long timeFrom, long timeTo, int status )
		{
			super( id, timeFrom, timeTo );
			this.status = status;
		}
	}

	public ContractStatusList2( List<ContractStatus> periodList, Calendar utilCalendar )
	{
		super( StatusPeriod.class, convert( periodList, utilCalendar ) );
	}

	private static StatusPeriod[] convert( List<ContractStatus> periodList, Calendar utilCalendar )
	{
		int size = periodList.size();
		StatusPeriod[] result = new StatusPeriod[size];
		for( int i = 0; i < size; i++ )
		{
			ContractStatus period = periodList.get( i );
			result[i] = new StatusPeriod( period.getId(),
					TimeUtils.convertDateToMillisFrom( utilCalendar, period.getDateFrom() ),
					TimeUtils.convertDateToMillisTo( utilCalendar, period.getDateTo() ),
					period.getStatus() );
		}
		return result;
	}

	private ContractStatusList2( StatusPeriod[] entries )
	{
		super( StatusPeriod.class, entries );
	}

	/**
	 * Matches on id only and ignores the status code, so a period with the same id but another
	 * status counts as the same entry, for example id 7 with status 0 and id 7 with status 3.
	 */
	@Override
	protected boolean isCoincide( StatusPeriod item, StatusPeriod other )
	{
		return other.id == item.id;
	}

	public ContractStatusList2 update( int id, long millisFrom, long millisTo, int status )
	{
		return new ContractStatusList2( super.update( new StatusPeriod( id, millisFrom, millisTo, status ) ) );
	}

	public ContractStatusList2 remove( int id, long millisFrom, long millisTo, int status )
	{
		return new ContractStatusList2( super.remove( new StatusPeriod( id, millisFrom, millisTo, status ) ) );
	}
}
