/*
 * Runs a separate operator tariff tree, chosen by connection and "tariffTreeId", on a new request
 * derived from the current one. It then copies the result into the current request's operator
 * service cost. For each field, the child's operator value is used when set, and the child's
 * client value otherwise. Unset means a null config or cost, or a costType, costSource or
 * costMapItemId of 0 or less. Returns 1 when the tree exists; otherwise it records an error and
 * returns 0.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTree;
import ru.seltevo.common.ParameterMap;

public class ExecuteOperatorTariffTreeNode
    extends DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, AbstractPhoneTariffContext>
{
    private final Integer tariffTreeId;

    public ExecuteOperatorTariffTreeNode( final int id, final ParameterMap parameterMap )
    {
        super( id, parameterMap );

        // -1 when the parameter is absent.
        tariffTreeId = parameterMap.getInt( "tariffTreeId", -1 );
    }

    @Override
    protected int executeImpl( final Long treeNodeId, final AbstractPhoneTariffRequest<AbstractPhoneServiceCost> parentReq, final AbstractPhoneTariffContext ctx )
    {
        final TariffModuleTree tree = ctx.getOperTariffTree( parentReq.getConnection(), tariffTreeId );
        if( tree != null )
        {
            // A separate request keeps the child tree's writes off the parent's fields until the
            // merge below.
            final AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req = parentReq.newRequest();

            tree.execute( req, ctx );

            if( req.operServiceCost.config != null )
            {
                parentReq.operServiceCost.config = req.operServiceCost.config;
            }
            else
            {
                parentReq.operServiceCost.config = req.serviceCost.config;
            }

            if (req.operServiceCost.costType > 0) {
                parentReq.operServiceCost.costType = req.operServiceCost.costType;
            } else {
                parentReq.operServiceCost.costType = req.serviceCost.costType;
            }

            if( req.operServiceCost.costSource > 0 )
            {
                parentReq.operServiceCost.costSource = req.operServiceCost.costSource;
            }
            else
            {
                parentReq.operServiceCost.costSource = req.serviceCost.costSource;
            }

            // Example: an operator tree holding only client cost nodes fills only req.serviceCost,
            // and this fallback moves that cost into the parent's operator cost.
            if( req.operServiceCost.getCost() != null )
            {
                parentReq.operServiceCost.setCost( req.operServiceCost.getCost() );
            }
            else
            {
                parentReq.operServiceCost.setCost( req.serviceCost.getCost() );
            }

            if( req.operServiceCost.costMapItemId > 0 )
            {
                parentReq.operServiceCost.costMapItemId = req.operServiceCost.costMapItemId;
            }
            else
            {
                parentReq.operServiceCost.costMapItemId = req.serviceCost.costMapItemId;
            }

            return 1;
        }
        parentReq.addError( "Tree id=" + tariffTreeId + " not found!" );
        return 0;
    }
}
