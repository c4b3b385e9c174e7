/*
 * Server tree node that adds to a call's cost. It reads cost, per-minute mode and the zero-length
 * flag from the same keys the client editor writes. When a cost is configured, executing it
 * records this node on the request's service cost and returns 1; otherwise it returns 0.
 * Post-execution passes that result through unchanged.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.common.ParameterMap;

public class AddCallCostTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    public final BigDecimal cost;
    public final boolean minuteCost;
    public final boolean nonZero;

    public AddCallCostTariffTreeNode( int id, ParameterMap parameterMap)
    {
        super( id, parameterMap);

        // A missing "cost" parameter leaves this null, and executeImpl then does nothing.
        cost = parameterMap.getBigDecimal( "cost", null);
        minuteCost = parameterMap.getInt( "type", 0) == 1;
        nonZero = parameterMap.getInt( "nonZero", 0) == 1;
    }

	@Override
	protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req,
	                           TariffContext context)
    {
        if( cost != null)
        {
            // Only a reference to this node is stored; the cost itself is not changed here.
            req.serviceCost.addCost = this;
            return 1;
        }

        return 0;
    }

	@Override
	protected int postExecuteImpl( final Long treeNodeId, final AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req,
	                               final TariffContext ctx, final int executeResult)
	{
		return executeResult;
	}

}
