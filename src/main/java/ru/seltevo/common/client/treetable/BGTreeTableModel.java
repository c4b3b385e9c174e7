/*
 * Adapts a tree table model to rows that are TreeNode objects, reading each node's children
 * straight from the node, and lets callers select rows by node or by integer id. Selection works
 * in two steps. A recursive depth-first search builds the chain of nodes from the superclass's
 * root down to the target. Each chain then becomes a TreePath, handed to the tree's selection
 * model after the old selection is cleared.
 */
package ru.seltevo.common.client.treetable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.TreeNode;

public abstract class BGTreeTableModel<N extends TreeNode<N>> extends DefaultBGTreeTableModel<N> implements TreeModel
{
    public BGTreeTableModel(String id)
    {
        super(id);
    }

    public BGTreeTableModel(String id, Class<N> clazz)
    {
        super(id, clazz);
    }

    @Override
    protected final List<N> getChildren(Object parent)
    {
        // The parent must be a TreeNode; otherwise the cast throws ClassCastException.
        return (List<N>) ((TreeNode<?>)parent).getChildren();
    }

    /**
     * Возвращает путь на узел id. От корня.
     */
    protected <I extends TreeNode<I>> I[] findPath(int id, I current)
    {
        List<I> result = new ArrayList<>();
        // The helper appends the target first and then each ancestor as the recursion unwinds, so
        // the list runs leaf to root; reversing makes it root first, as TreePath expects. For root
        // A with child B with child C, searching C gives [C, B, A], returned as [A, B, C]. When no
        // node matches, the list stays empty and a zero-length array comes back.
        findPath(id, result, current);
        Collections.reverse(result);
        // Array.newInstance supplies a typed array, since a generic I[] cannot be created
        // directly; toArray fills it because the sizes match.
        I[] r = (I[])Array.newInstance(current.getClass(), result.size());
        r = result.toArray(r);
        return r;
    }

    private <I extends TreeNode<I>> boolean findPath(int id, List<I> path, I current)
    {
        // Compares through the Id interface, so every node reached must implement Id or the cast
        // fails.
        if( ((Id)current).getId() == id)
        {
            path.add(current);
            return true;
        }
        List<I> children = current.getChildren();
        if( children != null )
        {
            int size = children.size();
            // Children are searched in list order and the search stops at the first match, so with
            // duplicate ids only the first depth-first hit is used.
            for( int i=0; i<size; i++ )
            {
                I child = children.get(i);
                if( findPath(id, path, child) )
                {
                    path.add(current);
                    return true;
                }
            }
        }
        return false;
    }

    protected <I extends TreeNode<I>> I[] findPath(I id, I current)
    {
        List<I> result = new ArrayList<>();
        findPath(id, result, current);
        Collections.reverse(result);
        I[] r = (I[])Array.newInstance(clazz, result.size());
        r = result.toArray(r);
        return r;
    }

    private <I extends TreeNode<I>> boolean findPath(I id, List<I> path, I current)
    {
        // Matches by equals rather than by id; the first equal node in depth-first order wins.
        if( current.equals(id) )
        {
            path.add(current);
            return true;
        }
        List<I> children = current.getChildren();
        if( children != null )
        {
            int size = children.size();
            for( int i=0; i<size; i++ )
            {
                I child = children.get(i);
                if( findPath(id, path, child) )
                {
                    path.add(current);
                    return true;
                }
            }
        }
        return false;
    }

    public void setSelectedRow(N n)
    {
        setSelectedRows(Collections.singletonList(n));
    }

    public void setSelectedRow(Integer id)
    {
        // Routes to the Set overload, so the node is looked up by its Id value.
        setSelectedRows(Collections.singleton(id));
    }

    public void setSelectedRows(List<N> selected)
    {
        TreeSelectionModel selectionModel = getTree().getSelectionModel();
        // Clearing comes first, so if no node is found nothing is selected, rather than the
        // previous selection staying.
        selectionModel.clearSelection();

        List<TreePath> paths = new ArrayList<>();
        for( N id : selected ) {
            N[] s = findPath(id, root);
            // Nodes absent from the tree give an empty path and are skipped.
            if( s.length > 0 ) {
                paths.add(new TreePath(s));
            }
        }

        if( paths.size() > 0 ) {
            TreePath[] selectedPaths = paths.toArray(new TreePath[paths.size()]);
            selectionModel.setSelectionPaths(selectedPaths);
        }
    }

    public void setSelectedRows(Set<Integer> selected)
    {
        // Id lookups cast every node to Id, so the row class must implement it; otherwise the
        // method fails before touching the selection.
        if(!Id.class.isAssignableFrom(clazz))
        {
            throw new IllegalStateException();
        }

        TreeSelectionModel selectionModel = getTree().getSelectionModel();
        selectionModel.clearSelection();

        List<TreePath> paths = new ArrayList<>();
        for( Integer id : selected ) {
            N[] s = findPath(id,root);
            if( s.length > 0 ) {
                paths.add(new TreePath(s));
            }
        }

        if( paths.size() > 0 ) {
            TreePath[] selectedPaths = paths.toArray(new TreePath[paths.size()]);
            selectionModel.setSelectionPaths(selectedPaths);
        }
    }
}
