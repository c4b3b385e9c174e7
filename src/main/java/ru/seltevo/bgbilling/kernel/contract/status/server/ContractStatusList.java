/*
 * Adapts contract status periods to the generic PeriodItemSet: each ContractStatus becomes a
 * PeriodItem carrying its id and millisecond bounds, computed from dateFrom and dateTo through the
 * supplied Calendar. Items count as the same entry only when their ids match, and update and
 * remove wrap the base-class result in a new ContractStatusList rather than returning the base
 * type.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.Calendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.util.PeriodItemSet;

public class ContractStatusList
	extends PeriodItemSet
{
	public ContractStatusList( List<ContractStatus> periodList, Calendar utilCalendar )
	{
		super( convert( periodList, utilCalendar ) );
	}

	private static PeriodItem[] convert( List<ContractStatus> periodList, Calendar utilCalendar )
	{
		int size = periodList.size();
		PeriodItem[] result = new PeriodItem[size];
		// Keeps the input order: result[i] comes from periodList.get( i ).
		for( int i = 0; i < size; i++ )
		{
			ContractStatus period = periodList.get( i );
			result[i] = new PeriodItem( period.getId(),
					TimeUtils.convertDateToMillisFrom( utilCalendar, period.getDateFrom() ),
					TimeUtils.convertDateToMillisTo( utilCalendar, period.getDateTo() ) );
		}
		return result;
	}

	protected ContractStatusList( List<PeriodItem> entryList )
	{
		super( entryList );
	}

	private ContractStatusList( PeriodItem[] entries )
	{
		super( entries );
	}

	@Override
	protected boolean isCoincide( PeriodItem item, PeriodItem other )
	{
		return other.id == item.id;
	}

	public ContractStatusList update( int id, long millisFrom, long millisTo )
	{
		return new ContractStatusList( super.update( new PeriodItem( id, millisFrom, millisTo ) ) );
	}

	public ContractStatusList remove( int id, long millisFrom, long millisTo )
	{
		return new ContractStatusList( super.remove( new PeriodItem( id, millisFrom, millisTo ) ) );
	}
}
