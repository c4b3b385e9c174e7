/*
 * Multiplies the cost already in the response by the node's "value": "min_cost" when present,
 * otherwise "cost" when it is a Float, Double or BigDecimal.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.math.BigDecimal;
import java.util.Map;

public class MultCostTariffTreeNode extends DefaultTariffTreeNode
{
	private BigDecimal multiplier = BigDecimal.ZERO;

	@Override
	public void init(String data, int deep, int nodeId)
	{
		super.init(data, deep, nodeId);
		Map<String, String> dataHash = getDataInHash();
		multiplier = new BigDecimal(dataHash.get("value"));
	}

	@Override
	public void processRequest(TariffRequest request)
	{
		//min_cost
		Float minCost = (Float) request.getResponseParam("min_cost");
		Object cost = request.getResponseParam("cost");
		// Only one field is scaled: min_cost 2.0 with value 1.5 becomes 3.0 and cost stays
		// unchanged. A cost of any other type is left as it is.
		if (minCost != null)
		{
			minCost = minCost * multiplier.floatValue();
			request.setResponseParam("min_cost", minCost);
		}
		else if (cost != null)
		{
			if (cost instanceof Float)
			{
				request.setResponseParam("cost", (((Float) cost) * multiplier.floatValue()));
			}
			else if (cost instanceof Double)
			{
				request.setResponseParam("cost", (((Double) cost) * multiplier.doubleValue()));
			}
			else if (cost instanceof BigDecimal)
			{
				request.setResponseParam("cost", ((BigDecimal) cost).multiply(multiplier));
			}
		}
	}
}
