/*
 * Lets a user rearrange a WebMenuTree by dragging its nodes, offering only move drags.
 * createTransferable hands out the selected non-root node's user object and records it in
 * exported, which canImport requires before it accepts a drop; exportDone clears it. importData
 * moves the tree's current selection, with its whole subtree, to the drop target through the
 * DefaultTreeModel, then calls fireDataChanged on the tree.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.Component;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class WebMenuTransferHandler
    extends TransferHandler
{
    // The object handed out by this handler for the drag in progress, or null when none is running.
    private Transferable exported;

    @Override
    public int getSourceActions(JComponent source)
    {
        // Only MOVE is offered, so a drag can never start as a copy or link.
        return TransferHandler.MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent source)
    {
        // A null result leaves Swing with nothing to drag, as when nothing is selected or the root
        // is selected.
        Transferable transferable = null;

        if (source instanceof WebMenuTree)
        {
            TreePath treePath = ((WebMenuTree) source).getSelectionPath();
            if (treePath != null)
            {
                DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

                if (menuItemTreeNode != null && !menuItemTreeNode.isRoot())
                {
                    // WebMenuUserObject is assigned straight to a Transferable, so the user object
                    // itself is the drag payload.
                    transferable = (WebMenuUserObject) menuItemTreeNode.getUserObject();
                }
            }
        }

        exported = transferable;
        return transferable;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action)
    {
        exported = null;
        // A move has already been carried out by importData, so nothing is left to do here for
        // MOVE actions.
        if ((action & TransferHandler.MOVE) == 0)
        {
            super.exportDone(source, data, action);
        }
    }

    @Override
    public boolean canImport(TransferSupport support)
    {
        boolean canImport = false;
        support.setShowDropLocation(true);

        // The cast assumes the drop comes from a JTree; the component check on the next lines
        // keeps the rest to WebMenuTree.
        JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
        Component component = support.getComponent();

        if (dropLocation != null && component instanceof WebMenuTree)
        {
            TreePath treePath = dropLocation.getPath();

            if (treePath != null)
            {
                WebMenuTree webMenuTree = (WebMenuTree) component;
                // A node may not be dropped onto itself or into its own subtree, since the copy
                // would then end up under the node being removed.
                // Only a node dragged out of this handler's own tree is accepted.
                canImport = exported != null && webMenuTree.getSelectionPath() != null
                    && !webMenuTree.getSelectionPath().isDescendant(treePath);
            }
            else
            {
                // A drop with no target path is accepted here, but importData then does nothing
                // and returns false.
                canImport = true;
            }
        }

        return canImport;
    }

    @Override
    public boolean importData(TransferSupport support)
    {
        boolean result = false;

        if (canImport(support))
        {
            WebMenuTree webMenuTree = (WebMenuTree) support.getComponent();
            JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();

            TreePath treePath = dropLocation.getPath();

            if (treePath != null)
            {
                // The node moved is the tree's selection, not the Transferable's contents.
                DefaultMutableTreeNode newMenuItemTreeNode = (DefaultMutableTreeNode) webMenuTree.getSelectionPath().getLastPathComponent();
                DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                Object userObject = menuItemTreeNode.getUserObject();

                if (userObject instanceof WebMenuUserObject)
                {
                    DefaultTreeModel defaultTreeModel = (DefaultTreeModel) webMenuTree.getModel();

                    // A child index of -1 means the drop landed on a row, not between rows. On an
                    // "item" node the moved node becomes the first child of that item's parent, so
                    // dropping onto item B in folder F puts the node at index 0 of F. On any other
                    // node it becomes that node's first child.
                    if (dropLocation.getChildIndex() == -1)
                    {
                        DefaultMutableTreeNode parent = menuItemTreeNode;
                        if (((WebMenuUserObject) userObject).getElement().getNodeName().equals("item"))
                        {
                            parent = (DefaultMutableTreeNode) menuItemTreeNode.getParent();
                        }
                        moveTreeNode(defaultTreeModel, newMenuItemTreeNode, parent, 0);
                    }
                    else
                    {
                        moveTreeNode(defaultTreeModel, newMenuItemTreeNode, menuItemTreeNode, dropLocation.getChildIndex());
                    }

                    webMenuTree.expandPath(new TreePath(menuItemTreeNode.getPath()));
                    webMenuTree.scrollPathToVisible(new TreePath(menuItemTreeNode.getPath()));

                    result = true;
                }

                webMenuTree.fireDataChanged("changeData");
            }
        }

        return result;
    }

    /**
     * Rebuilds newChild under parent at index by cloning it and then its children recursively, and
     * finally detaches the original node.
     */
    private void moveTreeNode(DefaultTreeModel defaultTreeModel, DefaultMutableTreeNode newChild, DefaultMutableTreeNode parent, int index)
    {
        // clone() copies the node without its children, so they are moved one by one
        DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) newChild.clone();

        defaultTreeModel.insertNodeInto(newNode, parent, index);

        // Each recursive call removes a child, so counting down keeps i - 1 valid. Inserting at 0
        // from the last child back keeps the order: C, then B, then A gives A, B, C.
        for (int i = newChild.getChildCount(); i > 0; i--)
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) newChild.getChildAt(i - 1);
            moveTreeNode(defaultTreeModel, treeNode, newNode, 0);
        }
        defaultTreeModel.removeNodeFromParent(newChild);
    }
}
