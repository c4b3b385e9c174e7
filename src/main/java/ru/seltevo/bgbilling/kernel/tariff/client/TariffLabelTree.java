/*
 * Swing tree of tariff labels where each label carries its own selected flag. setData builds the
 * hierarchy from a flat list linked by parent ids and expands every level. A left click on a label
 * toggles the flag, repaints that node and fires a "changeSelected" property change, but only
 * while nodeSelection is on. A right click selects the row under the cursor and opens the popup
 * menu, if one is set. getSelectedItems and getSelectedIds read the flags by walking the whole
 * tree, so they reflect both clicks and whatever flags the items had when loaded.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelTreeCellRenderer;

/**
 * Дерево меток тарифов с отметками: щелчок по метке отмечает её или снимает отметку
 * (пока включён выбор узлов) и сообщает об этом свойством "changeSelected".
 */
public class TariffLabelTree
    extends JTree
{
    /**
     * Optional. While it is null, a right click still selects the row but shows no menu.
     */
    private JPopupMenu popupMenu;
    /**
     * Controls only whether left clicks toggle labels. Right-click handling is unaffected.
     */
    private boolean nodeSelection = true;

    public TariffLabelTree()
    {
        super( new DefaultTreeModel( new DefaultMutableTreeNode( "Метки" ) ) );
        setCellRenderer( new TariffLabelTreeCellRenderer() );
        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent e )
            {
                // Null when the click lands outside any row.
                TreePath path = getPathForLocation( e.getX(), e.getY() );
                if( SwingUtilities.isRightMouseButton( e ) )
                {
                    if( path != null )
                    {
                        // Selects the row under the cursor, so popup actions act on the row that
                        // was right-clicked rather than an earlier selection.
                        setSelectionPath( path );
                    }
                    if( popupMenu != null )
                    {
                        popupMenu.show( TariffLabelTree.this, e.getX(), e.getY() );
                    }
                }
                else if( nodeSelection && path != null && SwingUtilities.isLeftMouseButton( e ) )
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                    // The root holds a plain string, so clicks on it are ignored.
                    if( node.getUserObject() instanceof TariffLabelItem )
                    {
                        TariffLabelItem item = (TariffLabelItem)node.getUserObject();
                        item.setSelected( !item.isSelected() );
                        ((DefaultTreeModel)getModel()).nodeChanged( node );
                        // The flag has already been flipped, so the negated value is the state
                        // before the click; e.g. an unselected label reports old false and new
                        // true. The two values always differ, so the event always fires.
                        firePropertyChange( "changeSelected", !item.isSelected(), item.isSelected() );
                    }
                }
            }
        } );
    }

    /**
     * Строит дерево из списка меток по parentId (0 - метка верхнего уровня).
     */
    public void setData( List<TariffLabelItem> items )
    {
        // A fresh root replaces the whole old tree, so earlier flags survive only through the
        // items passed in.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Метки" );
        Map<Integer, DefaultMutableTreeNode> nodes = new HashMap<>();
        for( TariffLabelItem item : items )
        {
            // First pass makes a node for every id, so a child can be linked even if its parent
            // comes later in the list. Ids act as keys, so with a duplicate id only the last
            // item's node is kept.
            nodes.put( item.getId(), new DefaultMutableTreeNode( item ) );
        }
        for( TariffLabelItem item : items )
        {
            // A parent id with no matching item, such as 0, hangs the label directly under the
            // root.
            DefaultMutableTreeNode parent = nodes.getOrDefault( item.getParentId(), root );
            parent.add( nodes.get( item.getId() ) );
        }
        ((DefaultTreeModel)getModel()).setRoot( root );
        // getRowCount is re-read each time round the loop. Expanding a row adds its children as
        // new rows, which the loop then reaches, so every nested level ends up expanded.
        for( int i = 0; i < getRowCount(); i++ )
        {
            expandRow( i );
        }
    }

    public void setPopupMenu( JPopupMenu popupMenu )
    {
        this.popupMenu = popupMenu;
    }

    public void onNodeSelectionListener()
    {
        nodeSelection = true;
    }

    public void offNodeSelectionListener()
    {
        nodeSelection = false;
    }

    /**
     * Отмеченные метки в порядке обхода дерева.
     */
    public List<TariffLabelItem> getSelectedItems()
    {
        List<TariffLabelItem> result = new ArrayList<>();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getModel().getRoot();
        while( node != null )
        {
            if( node.getUserObject() instanceof TariffLabelItem && ((TariffLabelItem)node.getUserObject()).isSelected() )
            {
                result.add( (TariffLabelItem)node.getUserObject() );
            }
            // getNextNode walks the tree depth-first, parents before children, and returns null
            // after the last node.
            node = node.getNextNode();
        }
        return result;
    }

    /**
     * Ids of the checked labels, in the same order as getSelectedItems.
     */
    public List<Integer> getSelectedIds()
    {
        List<Integer> result = new ArrayList<>();
        for( TariffLabelItem item : getSelectedItems() )
        {
            result.add( item.getId() );
        }
        return result;
    }
}
