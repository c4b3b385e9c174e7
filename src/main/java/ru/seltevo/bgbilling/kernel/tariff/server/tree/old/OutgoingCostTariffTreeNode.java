/*
 * Supplies call type 1 to the inherited call-type cost logic.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

public class OutgoingCostTariffTreeNode extends CallTypeCostTariffTreeNode {

	@Override
	protected int getCallType() {
		return 1;
	}

}
