/*
 * Its executeImpl returns 1 for every request, so it filters nothing and only groups the nodes
 * beneath it.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.common.ParameterMap;

/**
 * Просто узел для группировки узлов тарификации.
 */
public class FolderTariffTreeNode
    extends DefaultTariffTreeNode<AbstractTariffRequest<?>, TariffContext>
{
    public FolderTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractTariffRequest<?> req, TariffContext context )
    {
        return 1;
    }
}
