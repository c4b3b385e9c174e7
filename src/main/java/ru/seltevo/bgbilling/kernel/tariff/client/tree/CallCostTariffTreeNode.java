/*
 * Cost node whose price label reads as the cost of one call minute.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

public class CallCostTariffTreeNode extends CostTariffTreeNode {

	protected String getLabelText() {
		return "Минута звонка: ";
	}

}
