/*
 * Operator-side cost node: it writes into the operator service cost, with call type 0 unless the
 * "callType" parameter is set.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.common.ParameterMap;

public class OperCostTariffTreeNode
    extends CallTypeCostTariffTreeNode
{
    public OperCostTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap, false, 0 );
    }
}
