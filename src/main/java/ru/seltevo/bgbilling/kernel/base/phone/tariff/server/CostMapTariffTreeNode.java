/*
 * Looks up the called number in a cost-map tree from the context cache. On a match that carries a
 * cost, it stores the cost and item id on the request for cost nodes below, and sets the
 * destination from the geographic code table. It then records the parent node id in a request-wide
 * set, so another CostMap node under the same parent skips the lookup. execute saves
 * req.costMapCost before the node and its subtree run and puts it back afterwards, so a found cost
 * is visible only during that run.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import java.math.BigDecimal;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeHolder;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TreeContext;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

public class CostMapTariffTreeNode
    extends TariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, AbstractPhoneTariffContext, TreeContext, ThreadContext>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * -1 when the "costMapId" parameter is absent.
     */
    private int costMapId = -1;

    public CostMapTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        costMapId = parameterMap.getInt( "costMapId", -1 );
    }

    @Override
    public int execute(
        final Long treeNodeId, final Long parentTreeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req,
        final TariffTreeNodeHolder holder,
        final AbstractPhoneTariffContext ctx,
        final TreeContext treeContext,
        final ThreadContext workerContext
        )
    {
        // Saved before super.execute, which runs executeImpl and the subtree.
        final BigDecimal parentCost = req.costMapCost;

        int result = super.execute( treeNodeId, parentTreeNodeId, req, holder, ctx, treeContext, workerContext );

        // Only costMapCost is put back; costMapItemId keeps whatever the subtree wrote.
        req.costMapCost = parentCost;

        return result;
    }

    @Override
    protected int executeImpl( final Long treeNodeId, final Long parentTreeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, AbstractPhoneTariffContext ctx,
            TreeContext treeContext, ThreadContext workerContext )
    {
        final String phone = req.phoneTo;
        // A single set per request is shared by every CostMap node, keyed by parent node id.
        final Set<Long> costMapAcceptedSet = req.getAcceptedSet( CostMapTariffTreeNode.class );

        /* Проверка на обработку данного узла */
        if( Utils.notBlankString( phone ) && costMapAcceptedSet.contains( parentTreeNodeId ) == false )
        {
            // A BGException from the cache lookups is recorded on the request and logged, and the
            // method returns 0.
            try
            {
                CostMapItem root = ctx.costMapCache.getTree( costMapId );
                if( root == null )
                {
                    // A missing cost map is reported on the request and leaves the request's cost
                    // fields untouched.
                    req.addError( "CostMap with id=" + costMapId + " not found!" );
                    return 0;
                }

                final CostMapItem item = root.findCode( phone );
                if( item != null )
                {
                    if( item.getCost() == null )
                    {
                        // A matched code with no cost returns 0 without marking the parent, so a
                        // later CostMap sibling can still try.
                        return 0;
                    }

                    req.costMapCost = item.getCost();
                    req.costMapItemId = item.getId();

                    GeographicCode code = ctx.costMapCache.getGeographicCode().findCode( phone, 0, 0 );
                    // The destination is updated only for a found code with a positive destination
                    // id; otherwise the previous req.dest stays and a warning is logged.
                    if( code != null && code.getDestinationId() > 0 )
                    {
                        req.dest = code.getDestinationId();
                    }
                    else
                    {
                        logger.warn( "Destination from " + phone + " not found." );
                    }

                	// Marked only after a successful cost match.
                	costMapAcceptedSet.add( parentTreeNodeId );

                	return 1;
                }
            }
            catch( BGException e )
            {
                req.addError( e.getMessage() );
                logger.error( e.getMessage(), e );
            }
        }

        return 0;
    }
}
