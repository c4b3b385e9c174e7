/*
 * Matches a phone tariff request when the traffic cached for its item in one configured zone falls
 * within a from/to range. In mode 0 the bounds are scaled by the share of the accounting month
 * covered by the service's accounting period, and other modes use them as configured. Requests
 * already accepted never match.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.common.ParameterMap;

public class ZoneTrafficRangeTariffTreeNode extends
		DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, AbstractPhoneTariffContext> {
	private final int zone;
	private final int mode;
	private final int from;
	private final int to;

	public ZoneTrafficRangeTariffTreeNode(int id, ParameterMap parameterMap) {
		super(id, parameterMap);

		this.zone = parameterMap.getInt("zone", 0);
		// Mode 0 prorates the bounds; any other value keeps them unchanged.
		this.mode = parameterMap.getInt("mode", 0);
		this.from = parameterMap.getInt("from", 0);
		this.to = parameterMap.getInt("to", 0);
	}

	@Override
	protected int executeImpl(Long treeNodeId,
			AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req,
			AbstractPhoneTariffContext ctx) {
		if (req.isAccepted()) {
			return 0;
		}

		int monthDays = req.getAccountingMonthDays();
		int periodDays = req.serviceCost.getAccountingPeriodDays();

		Integer trafficValue = ctx.itemZoneTrafficCache.getZoneTraffic(req.itemId, zone);
		if (trafficValue != null) {
			// Integer division by 60 drops the remainder, e.g. a cached 119 becomes 1; a zone with
			// no cached value counts as 0.
			trafficValue = trafficValue / 60;
		} else {
			trafficValue = 0;
		}

		int from = this.from;
		int to = this.to;

		if (mode == 0) {
			// Example: from 300, to 600, period 15 days and month 30 days give part 0.5 and bounds
			// 150..300; the int casts truncate toward zero.
			double part = (double) periodDays / (double) monthDays;

			from = (int) (from * part);
			to = (int) (to * part);
		}

		// The upper-bound test looks at the configured field, so a configured to of 0 means no
		// upper limit and only from applies.
		if (trafficValue != null && trafficValue >= from
				&& (this.to == 0 || (trafficValue <= to))) {
			return 1;
		}

		return 0;
	}
}
