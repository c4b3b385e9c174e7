/*
 * Keeps a set of checked node IDs alongside the inherited tree model and turns each real change of
 * that set into a tree event for the JTree held in the inherited tree field. In dependent-children
 * mode a branch counts as checked when all its children are, so checking a branch writes the IDs
 * of its whole subtree and isChecked derives the branch state from them. Methods that read or
 * notify tree need it assigned first, which BGUCheckTree's constructor does. getChecked hands out
 * the set itself, so callers share its contents.
 */
package ru.seltevo.common.client.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.TreeNode;

public class BGCheckTreeModel<N extends Id&TreeNode<N>> extends BGTreeModel<N>
{
    /**
     * When true, a branch's checked state is computed from its descendants rather than from a
     * stored ID of its own.
     */
    private boolean dependChildren = false;

    /**
     * Checked node IDs; because it is a set, checking the same ID twice stores it once.
     */
    private Set<Integer> checked;

    public BGCheckTreeModel(String name)
    {
        super(name);
        checked = new HashSet<>();
    }

    public BGCheckTreeModel(String name, final Class<N> clazz)
    {
        super(name, clazz);
        checked = new HashSet<>();
    }

    public BGCheckTreeModel(String name, final Class<N> clazz, final boolean dependChildren)
    {
        super(name, clazz);
        checked = new HashSet<>();

        this.dependChildren = dependChildren;
    }

    public boolean isChecked(final N node)
    {
        // A stored ID makes the node checked in either mode, even in dependent mode when some
        // children are unchecked.
        if (checked.contains(node.getId()))
            return true;

        if (dependChildren)
        {
            List<N> children = getChildren(node);
            // A null child list means unchecked, but an empty list passes the loop and counts as
            // checked. Example: children A (checked) and B (unchecked) give false at B.
            if (children != null)
            {
                for (N child : getChildren(node))
                {
                    if (!isChecked(child))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    public List<N> getSelectedItems()
    {
        List<N> result = new ArrayList<>();
        // JTree returns null rather than an empty array when nothing is selected, so the result is
        // then an empty list.
        if (tree.getSelectionPaths() == null)
            return result;
        for (TreePath treePath : tree.getSelectionPaths())
        {
            result.add((N)treePath.getLastPathComponent());
        }
        return result;
    }

    /**
     * Returns whether the set actually changed, for example false when adding an ID already
     * present, so callers can skip events for no-op changes.
     */
    private boolean setChecked0(int id, boolean value)
    {
        if (value)
            return checked.add(id);
        else
            return checked.remove(id);
    }

    /**
     * Recurses through every descendant below the given children; changed is true if any single ID
     * was added or removed.
     */
    private boolean setChecked0(List<N> children, boolean value) {
        boolean changed = false;
        for (N child : children)
        {
            if (setChecked0(child.getId() , value))
                changed = true;
            if (!isLeaf(child))
            {
                changed |= setChecked0(child.getChildren(), value);
            }
        }
        return changed;
    }

    public void setChecked(final N node, boolean value)
    {
        boolean changed = false;
        // In dependent mode a branch's own ID is not stored, only cleared; its state comes from its
        // descendants in isChecked.
        if (dependChildren && !isLeaf(node))
        {
            changed |= setChecked0(node.getChildren(), value);
            // Unchecking also removes a stored branch ID, because isChecked returns true for a
            // stored ID whatever the children hold.
            if (!value)
                changed |= setChecked0(node.getId(), false);
        }
        else
        {
            changed = setChecked0(node.getId(), value);
        }

        if (changed)
        {
            Object[] path = findPath(node, root);

            // An empty path means the node is not under root, so no event is fired.
            if (path.length > 0)
            {
                fireTreeNodesChanged(this, path, null, null);
            }
        }
    }

    /**
     * Unlike the node overload, this stores the branch's own ID too, and does nothing at all when
     * the ID is not found under root.
     */
    public void setChecked(int id, boolean checked)
    {
        Object[] path = findPath(id, root);

        if (path.length > 0)
        {
            boolean changed = setChecked0(id, checked);
            if (dependChildren && !isLeaf((N)path[path.length - 1]))
            {
                changed |= setChecked0(((N)path[path.length - 1]).getChildren(), checked);
            }
            if (changed)
            {
                fireTreeNodesChanged(this, path, null, null);
            }
        }
    }

    public void setChecked(Set<Integer> checked)
    {
        // The contents are replaced but the set object is kept, so sets returned earlier by
        // getChecked see the new IDs.
        this.checked.clear();
        this.checked.addAll(checked);

        if (root != null)
        {
            // A structure change on root makes every visible row be redrawn with the new state;
            // with no root there is nothing to notify.
            fireTreeStructureChanged(this, new Object[]{root}, null, null);
        }
    }

    public void clearChecked()
    {
        // Repaints the tree directly instead of firing model events, and does nothing when the set
        // is already empty.
        if (checked != null && checked.size() > 0)
        {
            checked.clear();
            tree.repaint();
            tree.invalidate();
        }
    }

    public void setData(N root, Set<Integer> checkedItems)
    {
        this.root = root;
        this.checked.clear();
        this.checked.addAll(checkedItems);

        fireTreeStructureChanged(this, new Object[]{root}, null, null);
        tree.repaint();
        tree.invalidate();
    }

    /**
     * Changes made through the returned set are not announced to the tree until something repaints
     * it.
     */
    public Set<Integer> getChecked()
    {
        return checked;
    }
    
    @Override
    public Icon getIcon(N node)
    {
    	return super.getIcon(node);
	}
}
