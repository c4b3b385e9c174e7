/*
 * Sets the request's zone to the configured "zone" (0 when absent) with no condition and always
 * returns 1. Unlike the zone-matching node, it does not touch the accepted flag.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.common.ParameterMap;

public class SetNZoneTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, AbstractPhoneTariffContext>
{
    private final int zone;

    public SetNZoneTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        zone = parameterMap.getInt( "zone", 0 );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, AbstractPhoneTariffContext ctx )
    {
        req.zone = zone;

        return 1;
    }
}
