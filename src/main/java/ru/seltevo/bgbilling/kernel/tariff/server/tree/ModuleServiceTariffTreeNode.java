/*
 * Restricts its subtree to one service. execute looks up the request's service cost list for
 * serviceId; when the list exists and executeImpl returns 1, it runs the children once for each
 * cost in that list. executeImpl returns 1 here, so subclasses can narrow the check by overriding
 * it. postExecute is called in every case with the result.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.List;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Параметры:
 * <table border="1" cellspacing="0">
 * <tr><td>Параметр</td><td>Значения</td><td>Описание</td></tr>
 * <tr><td>sid</td><td>ид услуги</td><td>Услуга с этим идентификатором будет обработана</td></tr>
 * <tr><td>__default</td><td>ид услуги</td><td>используется, если sid не задан</td></tr>
 * </table>
 */
public class ModuleServiceTariffTreeNode<C extends TariffContext, S extends ServiceCost, R extends AbstractTariffRequest<S>>
    extends TariffTreeNode<R, C, TreeContext, ThreadContext>
{
    protected final int serviceId;

    public ModuleServiceTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );

        // The service id comes from sid, then __default, then the empty key, which getDataInHash
        // fills with the whole raw data; it is 0 if none gives a value.
        int serviceId = parameterMap.getInt( "sid", 0 );
        if( serviceId == 0 )
            serviceId = parameterMap.getInt( "__default", 0 );
        if( serviceId == 0 )
            serviceId = parameterMap.getInt( "", 0 );

        this.serviceId = serviceId;
    }

    @Override
    protected int executeImpl( Long treeNodeId, Long parentTreeNodeId, R req, C context, TreeContext treeContext, ThreadContext workerContext )
    {
        return 1;
    }

    /**
     * Выполняет дочерние узлы для каждой стоимости услуги serviceId из запроса.
     * @return 1 if tariff request satisfies requirements of the node, otherwise 0
     */
    @Override
    public int execute( final Long treeNodeId, final Long parentTreeNodeId, final R tariffRequest, final TariffTreeNodeHolder holder, final C context, final TreeContext treeContext, final ThreadContext workerContext )
    {
        final List<S> serviceCostList = (List) tariffRequest.getServiceCost().get( serviceId );
        int result;

        if( serviceCostList != null )
        {
            result = executeImpl( treeNodeId, parentTreeNodeId, tariffRequest, context, treeContext, workerContext );
        }
        else
        {
            result = 0;
        }

        // result is 1 only when the list exists, so size is never called on null.
        if( result == 1 )
        {
            for( int i = 0, size = serviceCostList.size(); i < size; i++ )
            {
                // Each pass sets the request's current serviceCost, so children see one cost at a
                // time; a list of three costs runs the children three times, and the last cost
                // stays set after the loop.
                tariffRequest.serviceCost = serviceCostList.get( i );
                executeChildren( parentTreeNodeId, tariffRequest, holder, context, treeContext, workerContext );
            }
        }


        postExecute( treeNodeId, parentTreeNodeId, tariffRequest, holder, context, treeContext, workerContext, result );

        return result;
    }
}
