/*
 * Parses a voice tariff config once, when the node is built, from the parameter map's empty-key
 * entry, with empty text when absent. execute assigns that same instance to both the client and
 * the operator service cost on every request, and always returns 1.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.kernel.tariff.server.bean.VoiceTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.common.ParameterMap;

public class TariffConfigTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, AbstractPhoneTariffContext>
{
    /**
     * Protected so the operator-only subclass can reuse the parsed config.
     */
    protected final VoiceTariffConfig config;

    public TariffConfigTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        config = new VoiceTariffConfig( parameterMap.get( "", "" ) );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, AbstractPhoneTariffContext ctx )
    {
        req.serviceCost.config = config;
        req.operServiceCost.config = config;

        return 1;
    }
}
