/*
 * Places a tariff node in a tree by pairing it with its tree node id, its level and its child
 * holders. execute passes the holder itself into the node, so the node's executeChildren can reach
 * the children from it. executeDebug does the same and also writes the outcome into the request's
 * info. getNodeList gathers descendants whose node class is in a given set.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.List;
import java.util.Set;

import ru.seltevo.common.worker.ThreadContext;

/**
 * Holder for {@link TariffTreeNode}. Includes additional information about node in tree.
 *
 */
public final class TariffTreeNodeHolder
{
    public final Long treeNodeId;

    public final int level;

    public final TariffTreeNode node;

    public final TariffTreeNodeHolder[] children;

    public TariffTreeNodeHolder(final Long treeNodeId, final int level, TariffTreeNode node, TariffTreeNodeHolder[] children)
    {
        this.treeNodeId = treeNodeId;
        this.level = level;

        this.node = node;
        this.children = children;
    }

    /**
     * Passes this holder's own treeNodeId as the node's id and the caller's id as the parent id,
     * which sets the parent id for the whole subtree.
     */
    public int execute(final Long parentTreeNodeId, final AbstractTariffRequest<?> req, final TariffContext context,
            final TreeContext treeContext, final ThreadContext workerContext)
    {
        return node.execute(treeNodeId, parentTreeNodeId, req, this, context, treeContext, workerContext);
    }

    @SuppressWarnings("unchecked")
    int executeDebug(final Long parentTreeNodeId, final AbstractTariffRequest<?> req, final TariffContext context,
            final TreeContext treeContext, final ThreadContext workerContext)
    {
        int result = node.execute(treeNodeId, parentTreeNodeId, req, this, context, treeContext, workerContext);

        if (req.isInfoEnabled())
        {
            // Every result other than RESULT_OK is reported as CANCEL, including any custom value
            // returned by postExecute.
            if (result == TariffTreeNode.RESULT_OK)
                req.addInfo("OK: " + node.fingerprint + "\n");
            else
                req.addInfo("CANCEL: " + node.fingerprint + "\n");
        }

        return result;
    }

    /**
     * Walks depth-first in pre-order and appends matches to result. This holder is never included,
     * only its descendants. The match uses the exact node class, so subclasses of a listed class
     * are not collected.
     */
    public void getNodeList(List<TariffTreeNodeHolder> result, Set<Class<?>> classes)
    {
        TariffTreeNodeHolder[] children = this.children;
        if (children != null)
        {
            for (int i = 0, size = children.length; i < size; i++)
            {
                TariffTreeNodeHolder child = children[i];
                if (classes.contains(child.node.getClass()))
                    result.add(child);

                child.getNodeList(result, classes);
            }
        }
    }
}
