/*
 * Holds the periods during which a contract's tariff trees apply and answers which tree or trees
 * are in force at a given instant. Each Entry pairs a shared AtomicReference to a tree with a
 * period in epoch milliseconds, where 0 for either bound means that side is open. Lookups scan the
 * entries in the order the list was given and skip any whose reference currently holds null, so in
 * the single-result methods the first matching entry wins. Entry also computes what share of an
 * accounting period it covers, optionally leaving out suspended days.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.seltevo.bgbilling.kernel.contract.status.server.ContractStatusList;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.util.AbstractPeriodItemSet;

/**
 * Набор деревьев тарифного модуля с периодами их действия.
 */
public final class TariffModuleTreeSet
{
	/**
	 * One tree with its validity period; the tree reference can be shared with other holders, so
	 * the tree returned by getTree may change between calls while the period stays fixed.
	 */
	public static final class Entry
	{
		final AtomicReference<TariffModuleTree> tree;

		/**
		 * Contract tariff row id; the DAO sets 0 for entries built from personal tree links.
		 */
		final int contractTariffId;

		final long timeFrom;
		final long timeTo;

		public Entry( AtomicReference<TariffModuleTree> tree, int contractTariffId, long timeFrom, long timeTo )
		{
			this.tree = tree;

			this.contractTariffId = contractTariffId;

			this.timeFrom = timeFrom;
			this.timeTo = timeTo;
		}

		public long getTimeTo()
		{
			return timeTo;
		}

		public long getTimeFrom()
		{
			return timeFrom;
		}

		public Calendar getCalendarFrom()
		{
			return TimeUtils.convertMillisToCalendar( timeFrom );
		}

		public Calendar getCalendarTo()
		{
			return TimeUtils.convertMillisToCalendar( timeTo );
		}

		public TariffModuleTree getTree()
		{
			return tree.get();
		}

		public int getContractTariffId()
		{
			return contractTariffId;
		}

		/**
		 * Возвращает процент действия данной услуги в указанном учетом периоде для услуг без учета статусов приостановки.
		 */
		public float getPartOnPeriod( long accountingPeriodMillisFrom, long accountingPeriodMillisTo)
		{
			return getPartOnPeriod( accountingPeriodMillisFrom, accountingPeriodMillisTo, null );
		}

		/**
		 * Возвращает процент действия данной услуги в указанном учетом периоде.
		 */
		public float getPartOnPeriod( long accountingPeriodMillisFrom, long accountingPeriodMillisTo, final ContractStatusList suspendStatusList )
		{
			// Without suspensions the share is just the overlap of this entry's period with the
			// accounting period, as computed by TimeUtils.getPart.
			if( suspendStatusList == null || suspendStatusList.size() == 0 )
			{
				return TimeUtils.getPart( this.timeFrom, this.timeTo, accountingPeriodMillisFrom,
						accountingPeriodMillisTo );
			}

			// Clamp the entry period into the accounting period; a zero bound is open and leaves
			// the accounting bound in place.
			final long millisFrom;
			if( this.timeFrom != 0 && this.timeFrom > accountingPeriodMillisFrom )
			{
				millisFrom = this.timeFrom;
			}
			else
			{
				millisFrom = accountingPeriodMillisFrom;
			}

			final long millisTo;
			if( this.timeTo != 0 && accountingPeriodMillisTo > this.timeTo )
			{
				millisTo = this.timeTo;
			}
			else
			{
				millisTo = accountingPeriodMillisTo;
			}

			final Calendar calendarFrom = new GregorianCalendar();
			final Calendar calendarTo = new GregorianCalendar();

			calendarFrom.setTimeInMillis( millisFrom );
			calendarTo.setTimeInMillis( millisTo );

			final int day1 = calendarFrom.get( Calendar.DAY_OF_MONTH );
			// Inclusive day count of the clamped range; zero or less means the entry does not
			// overlap the accounting period at all.
			int result = TimeUtils.daysDelta( calendarFrom, calendarTo ) + 1;
			if( result <= 0 )
			{
				return 0f;
			}

			// Bits are indexed by day offset from the day of month of the clamped start, one bit
			// per active day; a clamped range from the 11th to the 30th sets bits 11 to 30.
			final BitSet days = new BitSet();
			days.set( day1, day1 + result );

			final BitSet daysSuspended = new BitSet();
			final Calendar suspendFrom = new GregorianCalendar();
			final Calendar suspendTo = new GregorianCalendar();
			final int size = suspendStatusList.size();
			for( int i = 0; i < size; i++ )
			{
				final AbstractPeriodItemSet.PeriodItem p = suspendStatusList.get( i );
				// Each suspension is clipped to the clamped range the same way; one lying wholly
				// outside it gives a non-positive day count and is ignored.
				if( p.timeFrom != 0 && p.timeFrom > millisFrom )
				{
					suspendFrom.setTimeInMillis( p.timeFrom );
				}
				else
				{
					suspendFrom.setTimeInMillis( millisFrom );
				}
				if( p.timeTo != 0 && millisTo > p.timeTo )
				{
					suspendTo.setTimeInMillis( p.timeTo );
				}
				else
				{
					suspendTo.setTimeInMillis( millisTo );
				}
				// dim is the suspension's offset in days from the clamped start, so its bits line
				// up with those in days; with the range starting on the 11th, a suspension from
				// the 21st to the 25th sets bits 21 to 25.
				final int dim = TimeUtils.daysDelta( calendarFrom, suspendFrom );
				result = TimeUtils.daysDelta( suspendFrom, suspendTo ) + 1;
				if( result > 0 )
				{
					daysSuspended.set( day1 + dim, day1 + dim + result );
				}
			}
			// Overlapping suspensions only set the same bits again, so each suspended day is
			// removed once.
			days.andNot( daysSuspended );
			final int daysCount = days.cardinality();

			// The divisor is the whole accounting period in days, not the clamped range: in a
			// 30-day period the 20 active days from the example minus 5 suspended leave 15, giving
			// 0.5.
			calendarFrom.setTimeInMillis( accountingPeriodMillisFrom );
			calendarTo.setTimeInMillis( accountingPeriodMillisTo );

			return ((float)daysCount) / ((float)(TimeUtils.daysDelta( calendarFrom, calendarTo ) + 1));
		}
	}

	/**
	 * Fixed at construction; the order of the given list decides priority in every lookup.
	 */
	private final Entry[] entries;

	TariffModuleTreeSet( final List<Entry> entryList )
	{
		this.entries = entryList.toArray( new Entry[entryList.size()] );
	}

	/**
	 * Поиск узла, соответствующего указанной дате.
	 */
	public Entry getEntry( long millis )
	{
		final int size = entries.length;

		for( int i = 0; i < size; i++ )
		{
			final Entry entry = entries[i];

			// Both bounds are inclusive, and 0 on either side matches any instant.
			if( (entry.timeFrom == 0 || entry.timeFrom <= millis) && (entry.timeTo == 0 || entry.timeTo >= millis) )
			{
				final TariffModuleTree tree = entry.tree.get();
				// An entry whose tree reference holds null, such as a tree the cache could not
				// find, is treated as absent.
				if( tree != null )
				{
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * Поиск узлов, соответствующих указанной дате.
	 */
	public List<Entry> getEntryList( long millis )
	{
		// Collects every matching entry in array order; the list is empty when none match.
		final List<Entry> result = new ArrayList<>(4);

		final int size = entries.length;

		for( int i = 0; i < size; i++ )
		{
			final Entry entry = entries[i];

			if( (entry.timeFrom == 0 || entry.timeFrom <= millis) && (entry.timeTo == 0 || entry.timeTo >= millis) )
			{
				final TariffModuleTree tree = entry.tree.get();
				if( tree != null )
				{
					result.add( entry );
				}
			}
		}
		return result;
	}

	/**
	 * Поиск узла, соответствующего указанной дате.
	 */
	public TariffModuleTree getTree( long millis )
	{
		final int size = entries.length;

		for( int i = 0; i < size; i++ )
		{
			final Entry entry = entries[i];

			if( (entry.timeFrom == 0 || entry.timeFrom <= millis) && (entry.timeTo == 0 || entry.timeTo >= millis) )
			{
				final TariffModuleTree tree = entry.tree.get();
				if( tree != null )
				{
					return tree;
				}
			}
		}
		return null;
	}

	/**
	 * Поиск узла, соответствующего указанной дате.
	 */
	public TariffModuleTree getTree( Calendar date )
	{
		return getTree( date.getTimeInMillis() );
	}

	/**
	 * Поиск узла, соответствующего указанной дате.
	 */
	public TariffModuleTree getTree( Date date )
	{
		return getTree( date.getTime() );
	}

	/**
	 * Поиск узла, соответствующего указанной дате.
	 */
	public TariffModuleTree getTree( LocalDate date )
	{
		// The date is taken as midnight in the JVM default time zone.
		return getTree( date.atStartOfDay( ZoneId.systemDefault() ).toInstant().toEpochMilli() );
	}

	/**
	 * Поиск узлов, соответствующих указанной дате.
	 */
	public List<Entry> getTreeList( long millis )
	{
		final List<Entry> result = new ArrayList<>(4);

		final int size = entries.length;

		for( int i = 0; i < size; i++ )
		{
			final Entry entry = entries[i];

			// Gives the same result as getEntryList.
			if( (entry.timeFrom == 0 || entry.timeFrom <= millis) && (entry.timeTo == 0 || entry.timeTo >= millis) && entry.getTree() != null )
			{
				result.add( entry );
			}
		}
		return result;
	}

	/**
	 * Поиск узлов, соответствующих указанной дате.
	 */
	public List<Entry> getTreeList( Calendar date )
	{
		return getTreeList( date.getTimeInMillis() );
	}

	public Entry[] entries()
	{
		final List<Entry> result = new ArrayList<>();
		final int size = entries.length;
		for( int i = 0; i < size; i++ )
		{
			final Entry entry = entries[i];
			final TariffModuleTree tree = entry.tree.get();
			if( tree != null )
			{
				result.add( entry );
			}
		}
		// When no entry is filtered out the internal array itself is returned, so changing it
		// would change the lookup order of this set.
		if( result.size() == entries.length )
		{
			return entries;
		}
		return result.toArray( new Entry[result.size()] );
	}

	@Override
	public String toString()
	{
		final StringBuilder result = new StringBuilder( 200 );

		result.append( "TariffModuleTreeSet [" );

		for( final Entry entry : entries )
		{
			final TariffModuleTree tree = entry.tree.get();
			if( tree != null )
			{
				result.append( tree.getTreeId() );
				result.append( ":" );
				// An open start is printed as the epoch date because 0 is wrapped in a Date, while
				// an open end is passed as null.
				result.append( TimeUtils.formatPeriod( new Date( entry.timeFrom ), entry.timeTo == 0 ? null : new Date( entry.timeTo ) ) );
				result.append( "; " );
			}
		}
		result.append( "]" );

		return result.toString();
	}

}
