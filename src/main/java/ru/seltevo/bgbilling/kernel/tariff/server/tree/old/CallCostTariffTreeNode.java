/*
 * Call-cost node that matches requests whose call_type is 0.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

public class CallCostTariffTreeNode extends CallTypeCostTariffTreeNode
{
	protected int getCallType()
	{
		return 0;
	}
}
