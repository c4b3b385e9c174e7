/*
 * Call-cost node that matches requests whose call_type is 2.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

public class IncomingCostTariffTreeNode extends CallTypeCostTariffTreeNode
{
	protected int getCallType()
	{
		return 2;
	}
}
