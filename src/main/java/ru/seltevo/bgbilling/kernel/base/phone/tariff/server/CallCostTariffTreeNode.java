/*
 * Call-cost tree node that passes true and 0 as fixed arguments to the CallTypeCostTariffTreeNode
 * constructor.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.common.ParameterMap;

/**
 * Узел стоимости звонка.
 */
public class CallCostTariffTreeNode
    extends CallTypeCostTariffTreeNode
{

    public CallCostTariffTreeNode( int id, ParameterMap parameterMap)
    {
        super( id, parameterMap, true, 0 );
    }

}
