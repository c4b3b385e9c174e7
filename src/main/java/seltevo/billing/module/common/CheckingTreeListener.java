/*
 * Toggles the check state of ModTreeNode items in an ordinary JTree when the mouse is released
 * over a row. Checking a node checks its whole subtree and any ancestors whose children are then
 * all checked; unchecking a node unchecks every ancestor. Unlike CheckTree, it keeps no mark flags
 * and never toggles type "1" nodes.
 */
package seltevo.billing.module.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Процедура, отслеживающая изменения состояния "отмеченности" пункта дерева
 */
public class CheckingTreeListener extends MouseAdapter
{
    public JTree tree;

    public CheckingTreeListener(JTree tree)
    {
        this.tree = tree;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        int row = tree.getRowForLocation(x, y);

        TreePath path = tree.getPathForRow(row);

        if (path != null)
        {
            // The node toggled is the tree's last selected node, not necessarily the row under the
            // pointer; the path check only makes sure the release happened over some row.
            ModTreeNode node =( ModTreeNode) tree.getLastSelectedPathComponent();

            // Disabled nodes and type "1" nodes are never toggled here.
            if (!node.isEn() || "1".equals(node.getAttribute("type")))
                return;

            boolean isSelected = !node.isSel();

            node.setSel(isSelected);

            if(isSelected && node.getChildCount()!=0)
                selNodes(node);

            if (isSelected)
                selParentNodes(node);
            else
                clearParentNodes(node);

            tree.repaint();
        }
    }

    /**
     * Checks the whole subtree, disabled nodes included.
     */
    public void selNodes(ModTreeNode mainNode)
    {
        mainNode.setSel(true);

        if (mainNode.getChildCount()==0)
            return;

        for (int i = 0; i < mainNode.getChildCount(); i++)
        {
            selNodes((ModTreeNode) mainNode.getChildAt(i));
        }
    }

    /**
     * Checks the parent when all of node's siblings are checked, then moves one level up; it is
     * static, so it needs no listener instance.
     */
    public final static void selParentNodes(ModTreeNode mainNode)
    {
        boolean allSel = true;

        if(mainNode.getParent() == null)
            return;

        for (int i = 0; i < mainNode.getParent().getChildCount(); i++)
        {
            ModTreeNode child = (ModTreeNode) mainNode.getParent().getChildAt(i);
            if (!child.isSel())
            {
                allSel = false;
                break;
            }
        }

        if (allSel)
        {
            ModTreeNode parentNode = (ModTreeNode) mainNode.getParent();

            parentNode.setSel(true);

            selParentNodes(parentNode);
        }
    }

    /**
     * Unchecks every ancestor up to the root, whatever their other children's state.
     */
    private void  clearParentNodes(ModTreeNode mainNode)
    {
        if (mainNode.getParent() == null)
            return;

        ModTreeNode parentNode = (ModTreeNode) mainNode.getParent();

        parentNode.setSel(false);

        clearParentNodes(parentNode);
    }
}
