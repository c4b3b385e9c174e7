/*
 * Adapts the tree-table model for a plain JTree with no columns and holds the JTree it serves,
 * which BGUCheckTree assigns directly.
 */
package ru.seltevo.common.client.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.common.model.TreeNode;

public class BGTreeModel<N extends TreeNode<N>> extends BGTreeTableModel<N> implements TreeModel
{
    protected JTree tree;

    public BGTreeModel(String name)
    {
        super(name);
    }

    public BGTreeModel(String name, final Class<N> clazz)
    {
        super(name, clazz);
    }

    @Override
    protected void initColumns()
    {
    }

    @Override
    public void setData(N root)
    {
        this.root = root;
        // Passes a null path, not an array holding null, when the tree is cleared.
        fireTreeStructureChanged(this, root != null ? new Object[] {root} : null, null , null);
    }

    @Override
    protected JTree getTree()
    {
        return tree;
    }
}
