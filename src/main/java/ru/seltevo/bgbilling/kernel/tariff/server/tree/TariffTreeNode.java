/*
 * Runs one node of a tariff tree and then, if it accepts, its children, while giving every node an
 * identity string built from its class, id and parameters. execute calls the subclass's
 * executeImpl, walks the holder's children only on RESULT_OK, and always finishes with
 * postExecute, whose value becomes the node's result. Equality and hashing depend only on that
 * identity string and the exact runtime class. Subclasses also get getServiceAmount for scaling an
 * amount by a numeric type code, and getMetaData for describing the node.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.worker.ThreadContext;

public abstract class TariffTreeNode<R extends AbstractTariffRequest<?>, C extends TariffContext, T extends TreeContext, W extends ThreadContext>
{
    protected final Logger logger = LogManager.getLogger();

    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;

    protected final int id;

    /**
     * Text of the form "className:id {key}=[value];" with entries sorted by key. Two nodes of the
     * same class with the same id and parameter set produce the same text, whatever order the map
     * iterates in.
     */
    protected final String fingerprint;

    /**
     * Orders entries by key alone, so values never affect where an entry appears in the
     * fingerprint.
     */
    private static final Comparator<Map.Entry<String, String>> fingerprintComparator = new Comparator<Entry<String, String>>()
    {
        @Override
        public int compare(Entry<String, String> o1, Entry<String, String> o2)
        {
            return o1.getKey().compareTo(o2.getKey());
        }
    };

    public TariffTreeNode(final int id, final ParameterMap parameterMap)
    {
        this.id = id;

        StringBuilder result = new StringBuilder(100);

        result.append(getClass().getName()).append(':').append(id);

        // Entries are copied into a list so they can be sorted without touching the caller's map.
        // For example, id 7 with parameters b=2 and a=1 gives "<class>:7 {a}=[1]; {b}=[2];".
        List<Entry<String, String>> entryList = new ArrayList<>(parameterMap.entrySet());

        Collections.sort(entryList, fingerprintComparator);

        for (int i = 0, size = entryList.size(); i < size; ++i)
        {
            Entry<String, String> entry = entryList.get(i);

            result.append(" {").append(entry.getKey()).append("}=[").append(entry.getValue()).append("];");
        }

        fingerprint = result.toString();
    }

    /**
     * Uses the fingerprint so that hashing agrees with equals, which compares fingerprints.
     */
    @Override
    public int hashCode()
    {
        return fingerprint.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so a subclass instance never equals its
        // parent-class node even when the fingerprints match.
        if (getClass() != obj.getClass())
            return false;

        TariffTreeNode<?, ?, ?, ?> other = (TariffTreeNode<?, ?, ?, ?>)obj;

        if (!fingerprint.equals(other.fingerprint))
            return false;

        return true;
    }

    /**
     * Runs each child holder in array order and passes this node's treeNodeId as the child's
     * parent id. The children's results are discarded. A null children array means the node is a
     * leaf and nothing runs.
     */
    public void executeChildren(final Long treeNodeId, final AbstractTariffRequest<?> req, final TariffTreeNodeHolder holder, final C ctx, final T treeContext,
            final W workerContext)
    {
        TariffTreeNodeHolder[] children = holder.children;

        if (children != null)
            for (int i = 0, size = children.length; i < size; ++i)
                children[i].execute(treeNodeId, req, ctx, treeContext, workerContext);
    }

    /**
     * Any executeImpl result other than RESULT_OK skips the children. postExecute still runs, gets
     * the original result, and its return value is what the caller sees.
     */
    public int execute(final Long treeNodeId, final Long parentTreeNodeId, final R req, final TariffTreeNodeHolder holder, final C ctx,
            final T treeContext, final W workerContext)
    {
        int result = executeImpl(treeNodeId, parentTreeNodeId, req, ctx, treeContext, workerContext);

        if (result == RESULT_OK)
            executeChildren(treeNodeId, req, holder, ctx, treeContext, workerContext);

        return postExecute(treeNodeId, parentTreeNodeId, req, holder, ctx, treeContext, workerContext, result);
    }

    /**
     * Hook that runs after the children, or in place of them when they were skipped. The holder
     * parameter is not passed on to postExecuteImpl.
     */
    public int postExecute(final Long treeNodeId, final Long parentTreeNodeId, final R req, final TariffTreeNodeHolder holder, final C context,
            final T treeContext, final W workerContext, final int executeResult)
    {
        return postExecuteImpl(treeNodeId, parentTreeNodeId, req, context, treeContext, workerContext, executeResult);
    }

    protected abstract int executeImpl(final Long treeNodeId, final Long parentTreeNodeId, final R req, final C context, final T treeContext,
            final W workerContext);

    protected int postExecuteImpl(final Long treeNodeId, final Long parentTreeNodeId, final R req, final C context, final T treeContext,
            W workerContext, final int executeResult)
    {
        return executeResult;
    }

    /**
     * Multiplies col by the factor that belongs to the type code, and the arithmetic is done in
     * long. For example, type 2 with col 3 gives 3*1024*1024 = 3145728, and type 6 with col 2
     * gives 7200. Codes 0 and 4 return col unchanged, and any code not listed returns 0.
     */
    protected final long getServiceAmount(final int type, final long col)
    {
        switch (type)
        {
            case 0:
                return col;
            case 1:
                return col * 1024;
            case 2:
                return col * 1024 * 1024;
            case 3:
                return col * 1024 * 1024 * 1024;
            case 4:
                return col;
            case 5:
                return col * 60;
            case 6:
                return col * 60 * 60;
            default:
                return 0;
        }
    }

    /**
     * By default returns fresh metadata with isRange false and no title. Subclasses override this
     * to describe themselves.
     */
    public TariffTreeNodeMetaData getMetaData()
    {
        return new TariffTreeNodeMetaData();
    }
}
