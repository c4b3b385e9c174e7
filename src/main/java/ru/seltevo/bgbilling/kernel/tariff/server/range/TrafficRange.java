/*
 * Numeric codes for range types and period modes used by `RangeTreeNode`, plus a small mutable
 * record of a counter, an amount, a delta and a limit. Each non-persistent mode code is its
 * persistent counterpart plus ten.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

public class TrafficRange
	{
		public static final int TYPE_RANGE = 0;
		public static final int TYPE_RESTRICTION = 10;

		public static final int MODE_ACCOUNTING_PERIOD = 1;
		public static final int MODE_MONTH = 2;
		public static final int MODE_DAY = 3;
		public static final int MODE_HOUR = 4;
		public static final int MODE_TARIFF_OPTION = 5;
		/**
		 * `RangeTreeNode` has no case for this mode and treats it as the accounting period.
		 */
		public static final int MODE_OBJECT_PERIOD = 6;

		public static final int MODE_NON_PERSISTENT_ACCOUNTING_PERIOD = 11;
		public static final int MODE_NON_PERSISTENT_MONTH = 12;
		public static final int MODE_NON_PERSISTENT_DAY = 13;
		public static final int MODE_NON_PERSISTENT_HOUR = 14;
		public static final int MODE_NON_PERSISTENT_TARIFF_OPTION = 15;

		public int counter;
		public long amount;
		public long delta;
		public long maxAmount;

		public TrafficRange( int initialCounter, long amount, long maxAmount )
		{
			this.counter = initialCounter;
			this.amount = amount;
			// The delta always starts at zero, whatever the initial amount.
			this.delta = 0;
			this.maxAmount = maxAmount;
		}
	}
