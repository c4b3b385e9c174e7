/*
 * Cost detail entry that adds running amount and cost totals to its TariffDetailKey. notRangeAll
 * is false for range-take-all entries, which are written in a separate pass and never summed.
 */
package seltevo.billing.server.tariff.detail;

public class TariffDetailValue extends TariffDetailKey {

	public long amount;
	public double cost;

	public final boolean notRangeAll;

	/**
	 * Starts with zero amount and cost for entries that are built up by addition.
	 */
	public TariffDetailValue(final int cid, final int typeId, final int serviceId) {
		super(cid, typeId, serviceId);
		notRangeAll = true;
	}

	public TariffDetailValue(final int cid, final int typeId, final int serviceId, final long amount, final double cost) {
		super(cid, typeId, serviceId);
		this.amount = amount;
		this.cost = cost;

		notRangeAll = true;
	}

	public TariffDetailValue(final int cid, final int typeId, final int serviceId, final long amount, final double cost, final boolean notRangeAll) {
		super(cid, typeId, serviceId);
		this.amount = amount;
		this.cost = cost;
		this.notRangeAll = notRangeAll;
	}
}
