/*
 * Config node variant that assigns its parsed config only to the operator service cost. It leaves
 * the client config unchanged and always returns 1.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.common.ParameterMap;

public class OperTariffConfigTreeNode
    extends TariffConfigTreeNode
{
    public OperTariffConfigTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, AbstractPhoneTariffContext ctx )
    {
        req.operServiceCost.config = config;

        return 1;
    }
}
