/*
 * Swing tree that shows a ContractLabelItem hierarchy under a placeholder root and keeps check
 * marks on the items themselves, not in the tree's selection model. setData or loadLabels rebuilds
 * the nodes from the items. items() then walks them in preorder for getSelectedIds, setSelectedIds
 * and getLabelItemById. Left clicks go to toggle, which edits the items' selected flags and fires
 * "changeSelected", while right clicks open the popup menu. enableSortableDnD moves nodes inside
 * the model and writes the new sort positions and parent ids back through the service.
 */
package ru.seltevo.bgbilling.kernel.contract.label.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;

/**
 * The tree of contract labels and groups (ContractLabelService). With check boxes (the no-argument
 * form) a click on a label marks or unmarks it, and "changeSelected" is fired; with Ctrl not
 * treated as held down (setCtrlDown(false)) a plain click marks only the label clicked. The tree can
 * show the labels' ids and comments, and labels can be moved by drag and drop.
 */
public class ContractLabelTree
    extends JTree
{
    /**
     * The model's own root node, fixed for the tree's lifetime. Every walk and check below skips
     * it, because it is not a label.
     */
    private final DefaultMutableTreeNode root;

    private final boolean withCheckBox;

    private final boolean withComment;

    private boolean withIdLabels;

    /**
     * Starts true, so by default every click keeps the other marks, with or without the Ctrl key.
     * Only setCtrlDown(false) makes a plain click clear the other marks.
     */
    private boolean ctrlDown = true;

    /**
     * Can be replaced, or set to null, through setPopupMenu. The right-click handler checks for
     * null and then shows no menu.
     */
    private JPopupMenu popupMenu = new JPopupMenu();

    public ContractLabelTree()
    {
        this( true, false, false );
    }

    public ContractLabelTree( boolean withCheckBox, boolean withIdLabels, boolean withComment )
    {
        super( new DefaultTreeModel( new DefaultMutableTreeNode() ) );
        this.withCheckBox = withCheckBox;
        this.withIdLabels = withIdLabels;
        this.withComment = withComment;

        // The root gets its own item so that the renderer and the casts to ContractLabelItem
        // always find an item on every node, the root included.
        ContractLabelItem rootItem = new ContractLabelItem();
        rootItem.setTitle( "Метки" );
        root = (DefaultMutableTreeNode)getModel().getRoot();
        root.setUserObject( rootItem );

        setCellRenderer( new ContractLabelTreeCellRenderer( withCheckBox, withIdLabels, withComment ) );
        getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

        JMenuItem expand = new JMenuItem( "Развернуть все" );
        expand.addActionListener( e -> expandAll() );
        JMenuItem collapse = new JMenuItem( "Свернуть все" );
        collapse.addActionListener( e -> {
            // Walks from the last row up to row 1. Going backwards means that collapsing a row
            // never shifts the indexes of rows not yet visited. Row 0, the root, stays expanded.
            for( int row = getRowCount() - 1; row > 0; row-- )
            {
                collapseRow( row );
            }
        } );
        popupMenu.add( expand );
        popupMenu.add( collapse );

        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                TreePath path = getPathForLocation( e.getX(), e.getY() );
                if( SwingUtilities.isRightMouseButton( e ) )
                {
                    if( popupMenu != null )
                    {
                        popupMenu.show( ContractLabelTree.this, e.getX(), e.getY() );
                    }
                }
                else if( ContractLabelTree.this.withCheckBox && path != null && isEnabled() )
                {
                    // Marks are kept when ctrlDown is true or the real Ctrl key is held. Example:
                    // after setCtrlDown(false), a plain click on label B while A is marked clears
                    // A and marks B, while Ctrl+click marks B and keeps A.
                    toggle( (DefaultMutableTreeNode)path.getLastPathComponent(), ctrlDown || ( e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK ) != 0 );
                }
            }
        } );
    }

    /**
     * Flips one label's mark. The root and labels flagged isForbiddenEdit are ignored, and no
     * event is fired for them.
     */
    private void toggle( DefaultMutableTreeNode node, boolean keepOthers )
    {
        if( node == root )
        {
            return;
        }
        ContractLabelItem item = (ContractLabelItem)node.getUserObject();
        if( item.isForbiddenEdit() )
        {
            return;
        }
        // The new state is read before the other marks are cleared, because the clearing resets
        // this item too. Example: A and B marked, plain click on A: selected becomes false,
        // everything is cleared, and A stays unmarked.
        boolean selected = !item.isSelected();
        if( !keepOthers )
        {
            setSelectedIds( new ArrayList<Integer>() );
        }
        item.setSelected( selected );
        repaint();
        // The old and new values always differ here, so the property change is actually delivered.
        // The same holds for the false/true pair used by onNodeSelectionListener.
        firePropertyChange( "changeSelected", !selected, selected );
    }

    /**
     * "changeSelected" is fired on every change of the tree's selection as well.
     */
    public void onNodeSelectionListener()
    {
        // Each call adds another listener, so calling it twice fires "changeSelected" twice for
        // each selection change.
        addTreeSelectionListener( e -> firePropertyChange( "changeSelected", false, true ) );
    }

    public void setCtrlDown( boolean ctrlDown )
    {
        this.ctrlDown = ctrlDown;
    }

    public void setPopupMenu( JPopupMenu popupMenu )
    {
        this.popupMenu = popupMenu;
    }

    public void switchVisibleIdLabels()
    {
        withIdLabels = !withIdLabels;
        // A fresh renderer is needed because the id flag is passed to it only through its
        // constructor.
        setCellRenderer( new ContractLabelTreeCellRenderer( withCheckBox, withIdLabels, withComment ) );
        repaint();
    }

    /**
     * Replaces all nodes. A null list leaves only the root. The items become the nodes' user
     * objects as they are, so later marking changes the caller's item objects.
     */
    public void setData( List<ContractLabelItem> items )
    {
        root.removeAllChildren();
        if( items != null )
        {
            items.forEach( item -> root.add( newNode( item ) ) );
        }
        ( (DefaultTreeModel)getModel() ).reload();
        // The loop in expandAll reads getRowCount on each pass. Rows revealed by expanding a row
        // are therefore reached in the same pass, and every level ends up open.
        expandAll();
    }

    /**
     * Builds the node subtree depth-first from getChildren. A null child list gives a leaf.
     */
    private static DefaultMutableTreeNode newNode( ContractLabelItem item )
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode( item );
        if( item.getChildren() != null )
        {
            item.getChildren().forEach( child -> node.add( newNode( child ) ) );
        }
        return node;
    }

    public void loadLabels( ContractLabelService service )
    {
        try
        {
            // On any exception the error dialog is shown and setData is never reached, so the tree
            // keeps its previous content.
            setData( service.getContractLabelTreeItemList( -1, false ) );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private void expandAll()
    {
        for( int row = 0; row < getRowCount(); row++ )
        {
            expandRow( row );
        }
    }

    private List<ContractLabelItem> items()
    {
        List<ContractLabelItem> result = new ArrayList<>();
        Enumeration<?> nodes = root.preorderEnumeration();
        // Drops the first element, which is always the root because preorder starts there. The
        // list holds only real labels, in display order.
        nodes.nextElement();
        while( nodes.hasMoreElements() )
        {
            result.add( (ContractLabelItem)( (DefaultMutableTreeNode)nodes.nextElement() ).getUserObject() );
        }
        return result;
    }

    /**
     * The ids of the labels marked (with check boxes), else of the label selected.
     */
    public List<Integer> getSelectedIds()
    {
        List<Integer> result = new ArrayList<>();
        if( withCheckBox )
        {
            // In check-box mode the marked labels are collected in preorder, parents before their
            // children. The tree's own selection is ignored in this mode.
            items().stream().filter( ContractLabelItem::isSelected ).forEach( item -> result.add( item.getId() ) );
        }
        else if( getSelectedItem() != null )
        {
            result.add( getSelectedItem().getId() );
        }
        return result;
    }

    public void setSelectedIds( Collection<?> ids )
    {
        // A null collection unmarks everything. Ids are matched with contains, so the collection
        // must hold Integer values: a Long with the same number does not match.
        items().forEach( item -> item.setSelected( ids != null && ids.contains( item.getId() ) ) );
        repaint();
    }

    public ContractLabelItem getSelectedItem()
    {
        TreePath path = getSelectionPath();
        // An empty selection and a selected root both give null.
        if( path == null || path.getLastPathComponent() == root )
        {
            return null;
        }
        return (ContractLabelItem)( (DefaultMutableTreeNode)path.getLastPathComponent() ).getUserObject();
    }

    public ContractLabelItem getLabelItemById( int id )
    {
        // Returns the first match in preorder, or null when no label has that id.
        return items().stream().filter( item -> item.getId() == id ).findFirst().orElse( null );
    }

    /**
     * Lets labels be dragged: a label dropped on another goes before it, under the same parent; the
     * new order is saved with the service.
     */
    public void enableSortableDnD( ContractLabelService service )
    {
        setDragEnabled( true );
        setDropMode( DropMode.ON );
        setTransferHandler( new TransferHandler()
        {
            // The node being dragged, shared from createTransferable to importData. The
            // transferable carries no data itself.
            private DefaultMutableTreeNode dragged;

            @Override
            public int getSourceActions( JComponent c )
            {
                return MOVE;
            }

            @Override
            protected Transferable createTransferable( JComponent c )
            {
                TreePath path = getSelectionPath();
                dragged = path == null ? null : (DefaultMutableTreeNode)path.getLastPathComponent();
                // The empty StringSelection only lets Swing start a drag with string flavour. The
                // root and an empty selection give null, so no drag starts.
                return dragged == null || dragged == root ? null : new StringSelection( "" );
            }

            @Override
            public boolean canImport( TransferSupport support )
            {
                if( !support.isDrop() || !support.isDataFlavorSupported( DataFlavor.stringFlavor ) || dragged == null )
                {
                    return false;
                }
                TreePath path = ( (JTree.DropLocation)support.getDropLocation() ).getPath();
                DefaultMutableTreeNode target = path == null ? null : (DefaultMutableTreeNode)path.getLastPathComponent();
                // A drop target must be a non-root label outside the dragged subtree.
                // isNodeDescendant counts a node as its own descendant, so dropping a node on
                // itself is also refused.
                return target != null && target != root && !dragged.isNodeDescendant( target );
            }

            @Override
            public boolean importData( TransferSupport support )
            {
                if( !canImport( support ) )
                {
                    return false;
                }
                DefaultMutableTreeNode target = (DefaultMutableTreeNode)( (JTree.DropLocation)support.getDropLocation() ).getPath().getLastPathComponent();
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode)target.getParent();
                DefaultTreeModel model = (DefaultTreeModel)getModel();
                model.removeNodeFromParent( dragged );
                // The target's index is read after the dragged node is removed, so the node lands
                // just before the target. Example: children [A,B,C]; drag C onto A gives [C,A,B],
                // and drag A onto C gives [B,A,C].
                model.insertNodeInto( dragged, parent, parent.getIndex( target ) );

                ContractLabelItem parentItem = (ContractLabelItem)parent.getUserObject();
                List<ContractLabelItem> moved = new ArrayList<>();
                // Every child of the new parent is renumbered 0..n-1 and given the parent's id, or
                // 0 at top level. Only these items are sent, and children left under a different
                // former parent keep their stored positions.
                for( int i = 0; i < parent.getChildCount(); i++ )
                {
                    ContractLabelItem item = (ContractLabelItem)( (DefaultMutableTreeNode)parent.getChildAt( i ) ).getUserObject();
                    item.setSortPosition( i );
                    item.setParentId( parent == root ? 0 : parentItem.getId() );
                    moved.add( item );
                }
                // When saving fails, the dialog is shown, but the tree keeps the new order and the
                // drop still reports success.
                try
                {
                    service.updateContractLabelTreeItems( moved );
                }
                catch( Exception e )
                {
                    ClientUtils.showErrorMessageDialog( e );
                }
                return true;
            }
        } );
    }
}
