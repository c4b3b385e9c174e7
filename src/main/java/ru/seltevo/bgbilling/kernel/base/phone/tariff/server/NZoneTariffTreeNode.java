/*
 * Matches when the request's zone equals the configured "zone" (0 when absent). On a match it
 * clears the accepted flag and returns 1, so prefix nodes below can match again.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.common.ParameterMap;

public class NZoneTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    private final int zone;

    public NZoneTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        zone = parameterMap.getInt( "zone", 0 );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, TariffContext context )
    {
        if( zone == req.zone )
        {
            req.setAccepted( false );

            return 1;
        }

        return 0;
    }
}
