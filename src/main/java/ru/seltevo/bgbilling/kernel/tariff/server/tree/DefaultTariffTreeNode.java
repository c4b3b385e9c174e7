package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Default tariff tree node streamlines structure of tree. It minimize list of unchecked arguments.
 * @param <R> extends {@link AbstractTariffRequest} request
 * @param <C> extends {@link TariffContext} context
 */
public abstract class DefaultTariffTreeNode
    <R extends AbstractTariffRequest<?>, C extends TariffContext>
    extends TariffTreeNode<R, C, TreeContext, ThreadContext>
{
    @SuppressWarnings( "unchecked" )
    public DefaultTariffTreeNode( final int id, final ParameterMap parameterMap )
    {
        super( id, parameterMap );
    }

    /**
     * Final, so subclasses only see treeNodeId, the request and the context. The parent id, tree
     * context and worker context are dropped here.
     */
    @Override
    protected final int executeImpl( final Long treeNodeId, final Long parentTreeNodeId, final R req, final C ctx, final TreeContext treeContext, final ThreadContext workerContext )
    {
        return executeImpl( treeNodeId, req, ctx );
    }

    /**
     * Same narrowing for post-execution. The default implementation returns executeResult
     * unchanged.
     */
    @Override
    protected final int postExecuteImpl( final Long treeNodeId, final Long parentTreeNodeId, final R req, final C ctx, final TreeContext treeContext, final ThreadContext workerContext, final int executeResult )
    {
        return postExecuteImpl( treeNodeId, req, ctx, executeResult );
    }

    /**
     * Executes self processing. Must be implemented.
     * @param treeNodeId cache unique id of this tree node
     * @param req tariff request
     * @param ctx tariff context
     * @return process state
     */
    protected abstract int executeImpl( final Long treeNodeId, final R req, final C ctx );

    /**
     * Executed after node execution. May be overridden.
     * @param treeNodeId cache unique id of this tree node
     * @param req tariff request
     * @param ctx tariff context
     * @param executeResult result code of execution
     * @return process state
     */
    protected int postExecuteImpl( final Long treeNodeId, final R req, final C ctx, final int executeResult )
    {
        return executeResult;
    }
}
