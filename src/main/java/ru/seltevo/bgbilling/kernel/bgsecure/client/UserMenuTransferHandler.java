/*
 * Drag-and-drop handler for a UserMenuTree: nodes dragged inside the tree are moved, and items
 * dragged from a JList are inserted as new nodes. createTransferable marks the dragged
 * UserMenuUserObject with a move flag. canImport allows drops only onto "menuBar" or "menu" nodes
 * and, for moves, not into the dragged node's own subtree. importData reads the flag back to
 * either insert a new node or relocate the selected node through moveTreeNode, and then tells the
 * tree to commit its data.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class UserMenuTransferHandler extends TransferHandler
{	
	public int getSourceActions(JComponent c)
	{
		return MOVE;
	}
	
	@Override
	protected Transferable createTransferable( JComponent component )
	{
		Transferable transferable = null;
		// From the tree, the selected non-root node's user object is sent with the move flag set.
		// From a list, the selected value is sent with the flag cleared, which importData treats
		// as an insert.
		if (component instanceof UserMenuTree) {
			UserMenuTree tree = (UserMenuTree) component;
			TreePath treePath = tree.getSelectionPath();
			if (treePath != null) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
				if (treeNode != null && !treeNode.isRoot()) {
					UserMenuUserObject menuUserObject = (UserMenuUserObject) treeNode.getUserObject();
					menuUserObject.setMove(true);
					transferable = menuUserObject;
				}
			}
		} else if (component instanceof JList) {
			JList<?> list = (JList<?>) component;
			UserMenuUserObject menuUserObject = (UserMenuUserObject) list.getSelectedValue();
			menuUserObject.setMove(false);
    		transferable = menuUserObject;
		}
		return transferable;
	}
	
	@Override
	protected void exportDone( JComponent source, Transferable data, int action )
	{
        // The base exportDone runs only when the action has no MOVE bit, because a move is carried
        // out entirely inside importData.
        if ((action & MOVE) == 0) {
            super.exportDone(source, data, action);
        }
	}
	
	@Override
	public boolean canImport( TransferSupport support )
	{
		boolean canImport = false;
		support.setShowDropLocation( true );
        DropLocation dropLocation = support.getDropLocation();
        // Only tree drop locations are considered. A drop with no path returns true, and
        // importData then does nothing for it.
        if (dropLocation instanceof JTree.DropLocation) {
        	JTree.DropLocation treeDropLocation = (JTree.DropLocation) dropLocation;
        	Component component = support.getComponent();
        	if( dropLocation == null || !(component instanceof UserMenuTree) )
        		return canImport;
        	TreePath treePath = treeDropLocation.getPath();
			if( treePath != null ) {
				DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
				UserMenuUserObject userObject= (UserMenuUserObject)menuItemTreeNode.getUserObject();
				UserMenuTree tree = (UserMenuTree)component;
				TreePath treePath2 = tree.getSelectionPath();
				// only menu containers accept drops, and a moved node cannot be dropped into its own subtree
				if( treePath2 != null && isMoveTransfer( support ) ) {
		        	return (("menuBar".equals(userObject.getElement().getNodeName()) || "menu".equals(userObject.getElement().getNodeName())) && !treePath2.isDescendant(treePath));
	        	}
				return "menuBar".equals(userObject.getElement().getNodeName()) || "menu".equals(userObject.getElement().getNodeName());
			}
			canImport = true;
        }
        return canImport;       
	}
	
	@Override
	public boolean importData( TransferSupport support )
	{
		boolean result = false;
		if( canImport( support ) ) {
			UserMenuTree tree = (UserMenuTree)support.getComponent();
			DropLocation dropLocation = support.getDropLocation();
			TreePath dropTreePath = ((JTree.DropLocation)dropLocation).getPath();
			if( dropTreePath != null ) {
				DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)dropTreePath.getLastPathComponent();
				DefaultTreeModel defaultTreeModel = (DefaultTreeModel)tree.getModel();
				try {
					DataFlavor[] dataFlavors = support.getTransferable().getTransferDataFlavors();
					// Relies on the first offered flavor yielding the UserMenuUserObject.
					UserMenuUserObject userMenuUserObject = (UserMenuUserObject)support.getTransferable().getTransferData( dataFlavors[0] );
					if( !userMenuUserObject.isMove() ) {
						// Insert from the list: a new node wrapping the transferred object goes
						// under the target node at the drop's child index.
						DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
						newNode.setUserObject( userMenuUserObject );
						defaultTreeModel.insertNodeInto( newNode, menuItemTreeNode, ((JTree.DropLocation)dropLocation).getChildIndex() );						
					}
					else {
						// For a move, the node relocated is the tree's current selection, not the
						// transferred object.
						TreePath selectTreePath = tree.getSelectionPath();
						DefaultMutableTreeNode newMenuItemTreeNode = (DefaultMutableTreeNode)selectTreePath.getLastPathComponent();
						// Child index -1 means the drop landed on a node rather than between
						// children. The node then becomes the first child of the target, or of the
						// target's parent if the target is an "item".
						if( ((JTree.DropLocation)dropLocation).getChildIndex() == -1 ) {
							UserMenuUserObject userObject = (UserMenuUserObject)menuItemTreeNode.getUserObject();
							DefaultMutableTreeNode parent = menuItemTreeNode;
							if(userObject.getElement().getNodeName().equals("item")) {
								parent = (DefaultMutableTreeNode)menuItemTreeNode.getParent();
							}
							moveTreeNode( defaultTreeModel, newMenuItemTreeNode, parent, 0 );
						}
						else {
							moveTreeNode( defaultTreeModel, newMenuItemTreeNode, menuItemTreeNode, ((JTree.DropLocation)dropLocation).getChildIndex() );
						}
						// Expands and scrolls to the target so the moved node is visible.
						tree.expandPath( new TreePath(menuItemTreeNode.getPath()) );
						tree.scrollPathToVisible(new TreePath(menuItemTreeNode.getPath()));
						result = true;						
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// This commit runs after any drop that has a path, even if the transfer threw.
				tree.commitData("changeData");
			}
		}
		return result;
	}
	
	private boolean isMoveTransfer( TransferSupport support )
	{
		try {
			Transferable transferable = support.getTransferable();
			DataFlavor[] dataFlavors = transferable.getTransferDataFlavors();
			return ((UserMenuUserObject)transferable.getTransferData( dataFlavors[0] )).isMove();
		}
		catch (Exception e) {
			// If the data cannot be read, the drop is treated as a move, so canImport still
			// applies the subtree check.
			return true;
		}
	}
	
	/**
	 * Rebuilds newChild under parent at index. A shallow clone (no parent, no children, same user
	 * object) is inserted, each child is moved recursively into it, and then the original is
	 * removed. Children are taken last to first and each is inserted at 0, which keeps their
	 * order: for A, B, C the clone holds C, then B, C, then A, B, C.
	 */
	private void moveTreeNode( DefaultTreeModel defaultTreeModel, DefaultMutableTreeNode newChild, DefaultMutableTreeNode parent, int index )
    {
		DefaultMutableTreeNode clonedChild = (DefaultMutableTreeNode)newChild.clone();
		defaultTreeModel.insertNodeInto(clonedChild, parent, index);
		// Each recursive call removes the child it moves, so the count shrinks and i-1 is always
		// the current last child.
		for( int i = newChild.getChildCount(); i > 0; i-- ) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)newChild.getChildAt( i-1 );
			moveTreeNode( defaultTreeModel, treeNode, clonedChild, 0 );
		}
		defaultTreeModel.removeNodeFromParent( newChild );
    }
}
