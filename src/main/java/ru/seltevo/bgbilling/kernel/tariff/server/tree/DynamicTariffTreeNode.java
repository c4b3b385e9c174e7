/*
 * Wraps a tariff tree node whose class, named by the "className" parameter, is loaded through
 * DynamicClassManager once in the constructor with the same id and parameter map. execute is
 * overridden as a whole and forwards every argument, the holder included, to that inner node, so
 * children run under the inner node's rules. A blank name or a loading failure leaves the inner
 * node null, and execute then returns 0.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

public class DynamicTariffTreeNode
    extends TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext>
{
    private static final Logger logger = LogManager.getLogger();
    /**
     * Matches the (int, ParameterMap) constructor signature that the inner node class must offer.
     */
    private static final Class<?>[] types = new Class<?>[]{int.class, ParameterMap.class};

    private final String className;

    private final TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext> node;

    public DynamicTariffTreeNode( final int id, final ParameterMap parameterMap )
    {
        super( id, parameterMap );

        this.className = parameterMap.get( "className", "" );

        TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext> node = null;
        try
        {
            if( Utils.notBlankString( className ) )
            {
                node = DynamicClassManager.getInstance().newInstance( TariffTreeNode.class, className, types, new Object[] { id, parameterMap } );
            }
        }
        catch( BGException e )
        {
            // Only BGException is caught here; the inner node stays null instead of failing
            // construction of the tree.
            logger.error( e.getMessage(), e );
        }
        this.node = node;
    }

    /**
     * Delegates execution to the dynamically loaded node.
     * @return result of the loaded node, or 0 if no node was loaded
     */
    @Override
    public int execute( final Long treeNodeId, final Long parentTreeNodeId, final AbstractTariffRequest<?> req, final TariffTreeNodeHolder holder, final TariffContext ctx, final TreeContext treeContext, final ThreadContext workerContext )
    {
        if( node != null )
        {
            return node.execute( treeNodeId, parentTreeNodeId, req, holder, ctx, treeContext, workerContext );
        }
        return 0;
    }

    @Override
    protected int executeImpl( Long treeNodeId, Long parentTreeNodeId, AbstractTariffRequest<?> req, TariffContext context, TreeContext treeContext, ThreadContext workerContext )
    {
        // execute above forwards without calling this method, so it is left throwing.
        throw new UnsupportedOperationException();
    }

}
