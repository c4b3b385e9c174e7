/*
 * Filters requests by the contract's tariff groups, held as a bitmask. With mode 0 any shared
 * group passes; otherwise every group of the request must be among the node's groups, so node
 * 0b0110 with request 0b0011 passes in mode 0 but not otherwise. Each pass records the parent tree
 * node id. A node with an empty mask under the same parent then passes only when no group node
 * there has passed earlier for this request, acting as an "otherwise" branch.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.Set;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Проверка групп тарификации договора.
 */
public class ContractGroupsTariffTreeNode
    extends TariffTreeNode<AbstractTariffRequest<ServiceCost>, TariffContext, TreeContext, ThreadContext>
{
    private final long contractGroups;
    private final boolean modeOr;

    public ContractGroupsTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        contractGroups = Utils.enumToMask( parameterMap.get( "contractGroups", "" ) );
        modeOr = parameterMap.getInt( "mode", 0 ) == 0;
    }

    @Override
    protected int executeImpl( Long treeNodeId, Long parentTreeNodeId, AbstractTariffRequest<ServiceCost> req, TariffContext context, TreeContext treeContext, ThreadContext workerContext )
    {
        if( contractGroups == 0 )
        {
            Set<Long> acceptedSet = req.getAcceptedSet( ContractGroupsTariffTreeNode.class );
            if( !acceptedSet.contains( parentTreeNodeId ) )
            {
                acceptedSet.add( parentTreeNodeId );
                return 1;
            }
            return 0;
        }

        if( modeOr )
        {
            if( ( contractGroups & req.contractGroups ) == 0 )
                return 0;
        }
        else
        {
            if( ( contractGroups & req.contractGroups ) != req.contractGroups )
                return 0;
        }

        Set<Long> acceptedSet = req.getAcceptedSet( ContractGroupsTariffTreeNode.class );
        acceptedSet.add( parentTreeNodeId );

        return 1;
    }
}
