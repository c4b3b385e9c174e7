/*
 * Matches when the request's destination equals the configured "dest" (0 when absent). On a match
 * it clears the accepted flag and returns 1. Clearing the flag lets prefix nodes, which skip
 * accepted requests, match again on the remaining digits.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.common.ParameterMap;

public class DestinationTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    private final int dest;

    public DestinationTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        dest = parameterMap.getInt( "dest", 0 );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, TariffContext context )
    {
        if( dest == req.getDest() )
        {
            req.setAccepted( false );

            return 1;
        }

        return 0;
    }
}
