/*
 * Abstract tariff-tree node that writes a call cost into the request when the request's call type
 * equals this node's call type. The constructor reads the cost, the default flag, the cost type
 * and the cost source from the parameter map. execute takes the cost from the node itself, from
 * the client CDR cost, or from the cost-map result that a CostMap node left on the request. It
 * writes that cost into the client or the operator service cost. A default node writes its cost
 * only if no cost is set yet, or if the cost already there came from a default accepted at a
 * higher holder level.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeHolder;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TreeContext;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.worker.ThreadContext;

public abstract class CallTypeCostTariffTreeNode
    extends
    DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, TariffContext>
{
    /**
     * Cost type codes: MIN is the initial value, and CALL is chosen when the "cost_type" parameter
     * is exactly "call".
     */
    public static final int COST_TYPE_MIN = 1;
    public static final int COST_TYPE_CALL = 2;

    /**
     * Cost source codes. COSTMAP is kept only inside this node; execute reports it to the service
     * cost as NODE.
     */
    public static final int COST_SOURCE_NODE = 1;
    public static final int COST_SOURCE_CDR = 2;
    public static final int COST_SOURCE_COSTMAP = 3;

    /**
     * Compared with req.getCallType(); the "callType" parameter overrides the subclass's
     * constructor argument.
     */
    private final int callType;
    private final boolean clientCost;
    private final BigDecimal cost;
    private boolean isDefault;
    private int costType;
    private int costSource;

    protected CallTypeCostTariffTreeNode( int id, ParameterMap parameterMap, boolean clientCost, int callType )
    {
        super( id, parameterMap );

        this.isDefault = false;
        this.costType = COST_TYPE_MIN;
        this.costSource = COST_SOURCE_NODE;

        // The parameter map value wins; the constructor argument is used only when "callType" is
        // absent.
        this.callType = parameterMap.getInt( "callType", callType );
        this.clientCost = clientCost;

        BigDecimal cost = null;
        // Any exception here stops parsing. Values read before it are kept and the rest stay at
        // their initial values, so cost stays null if reading "cost" threw.
        try
        {
            cost = parameterMap.getBigDecimal( "cost", null );

            // Any value for "default", whatever its content, makes this a default node.
            isDefault = parameterMap.get( "default", null ) != null;

            if( "call".equals( parameterMap.get( "cost_type", null ) ) )
            {
                costType = COST_TYPE_CALL;
            }

            String source = parameterMap.get( "cost_source", null );
            if( source != null )
            {
                if( "cdr".equals( source ) )
                {
                    costSource = COST_SOURCE_CDR;
                }
                else
                if( "costMap".equals( source ) )
                {
                    costSource = COST_SOURCE_COSTMAP;
                }
            }
        }
        catch( Exception e )
        {
        }
        // With no usable "cost" parameter, a second lookup supplies the cost, with zero when
        // absent. A cost from this path always makes the node non-default, even if "default" was
        // set. If the lookup throws, cost stays null.
        if( cost == null )
        {
            try
            {
                cost = parameterMap.getBigDecimal( "", BigDecimal.ZERO );
                isDefault = false;
            }
            catch( Exception e )
            {
            }
        }
        this.cost = cost;
    }

    @Override
    public int execute(
        final Long treeNodeId, final Long parentTreeNodeId,
        final AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req,
        final TariffTreeNodeHolder holder,
        final TariffContext ctx,
        final TreeContext treeContext,
        final ThreadContext workerContext
        )
    {
        // Never changed; execute does its work through the service cost and hands 0 to
        // postExecute.
        int result = 0;

        if( req.getCallType() == callType )
        {
            // The constructor flag decides the target: true writes the client cost (serviceCost),
            // false writes the operator cost (operServiceCost).
            final AbstractPhoneServiceCost serviceCost = clientCost == true ? req.serviceCost : req.operServiceCost;

            // Both values are captured before any write below, so the default test sees the state
            // left by earlier nodes.
            final boolean acceptInParent = serviceCost.acceptLevel > holder.level;
            final boolean acceptDefault = serviceCost.acceptDefault;

            final int costSource;
            final BigDecimal cost;

            if( this.costSource == COST_SOURCE_COSTMAP )
            {
                // For a cost-map node, the cost map's cost or the node's own cost is used, but the
                // source is recorded as NODE, never COSTMAP.
                costSource = COST_SOURCE_NODE;
                BigDecimal bdCost = req.costMapCost;
                if( bdCost != null )
                {
                    // A CostMap node set this for the current subtree; its item id is copied so
                    // the chosen cost can be traced to the cost-map entry.
                    cost = bdCost;
                    serviceCost.costMapItemId = req.costMapItemId;
                }
                else
                {
                    cost = this.cost;
                }
            }
            else
            if( this.costSource == COST_SOURCE_CDR && clientCost == true )
            {
                // The CDR source is honoured only for client cost. An operator node with "cdr"
                // falls to the next branch, using its own cost while recording source CDR.
                costSource = this.costSource;
                cost = req.getClientCdrCost();
            }
            else
            {
                costSource = this.costSource;
                cost = this.cost;
            }

            // A non-default node always overwrites, whatever cost is already present.
            if( isDefault == false )
            {
                req.setAccepted( true );
                serviceCost.setCost( cost );
                serviceCost.costType = costType;
                serviceCost.costSource = costSource;
                // acceptDefault false makes the default branch's level test fail, so after this,
                // default nodes no longer overwrite the cost for this request.
                serviceCost.acceptLevel = -1;
                serviceCost.acceptDefault = false;
            }
            else
            if( serviceCost.getCost() == null || ( acceptDefault && acceptInParent ) )
            {
                // Reached when no cost exists yet, or when the current cost came from a default at
                // a higher level number. Example: a default at level 3 followed by a default at
                // level 1 is replaced (3 > 1), but one at level 1 followed by one at level 3 is
                // kept.
                req.setAccepted( true );
                serviceCost.setCost( cost );
                serviceCost.costType = costType;
                serviceCost.costSource = costSource;
                serviceCost.acceptLevel = holder.level;
                serviceCost.acceptDefault = true;
            }
        }

        // Always receives result 0 from this node.
        return postExecute( treeNodeId, parentTreeNodeId, req, holder, ctx, treeContext, workerContext, result );
    }

    @Override
    protected final int executeImpl( Long treeNodeId, AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req, TariffContext ctx )
    {
        // execute is overridden in full and never delegates here, so this method is closed to
        // subclasses.
        throw new UnsupportedOperationException();
    }
}
