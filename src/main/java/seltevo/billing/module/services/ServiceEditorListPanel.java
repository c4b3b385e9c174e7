/*
 * Shows the services returned by the server as a multi-select list with an "only used" filter
 * checkbox that starts checked. Changing the checkbox notifies registered action listeners, which
 * are expected to reload the list, and then re-selects the services that were selected before.
 * Listener lists are replaced rather than modified, so adding or removing a listener does not
 * alter a list that a notification is already iterating.
 */
package seltevo.billing.module.services;

import seltevo.billing.module.common.ActionPerformer;
import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;

/**
 * Панель списка услуг.
 *
 */

public class ServiceEditorListPanel extends JPanel
        implements ActionPerformer
{
    private BGControlPanelListSelect serviceList = new BGControlPanelListSelect( 5 );
    private JCheckBox showOnlyUsing = new JCheckBox( "Только используемые", true );

    /**
     * Null until the first listener is added. The field is transient, so it is left out of
     * serialization.
     */
    private transient List<ActionListener> actionListeners;

    public ServiceEditorListPanel()
    {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        setLayout( new GridBagLayout() );
        setBorder( new BGTitleBorder( " Услуги " ) );

        add( showOnlyUsing, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        showOnlyUsing.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The selection is captured before firing because a listener that rebuilds the
                // list clears the model, and the selection with it.
                List<String> selectedItems = getSelectedIdList();
                // перечитываем список
                fireActionPerformed( e );

                // The saved ids are turned back into a string and reapplied, so services still
                // present after the reload stay selected.
                selectByIds( Utils.toString( selectedItems ) );
            }
        } );
        add( new JScrollPane( serviceList ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    public boolean isShowOnlyUsing()
    {
        return showOnlyUsing.getModel().isSelected();
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        serviceList.setEnabled( enabled );
    }

    public void buildList( Node treeNode, String selectedNodeId )
    {
        // getElementsByTagName matches service elements at any depth under the tree node, in
        // document order. Each one becomes an item holding its id and title, and an empty tree
        // leaves the list empty.
        NodeList list = ((Element)treeNode).getElementsByTagName( "service" );

        DefaultListModel<BGUListItem> model = serviceList.getListModel();
        model.clear();

        for( int i = 0; i < list.getLength(); i++ ) {
            Element itemEl = (Element)list.item( i );
            model.addElement( new BGUListItem( itemEl.getAttribute( "id" ), itemEl.getAttribute( "title" ) ) );
        }
        // Re-enables the list even if the editor disabled it earlier.
        setEnabled( true );
    }

    public List<String> getSelectedIdList()
    {
        return Utils.toList( serviceList.getListValues() );
    }

    public void freeAllSelection()
    {
        serviceList.setListItemSelected( false );
    }

    public void selectByIds( String sids )
    {
        serviceList.setListValues( sids );
    }

    public synchronized void removeActionListener( ActionListener l )
    {
        if( actionListeners == null ) return;
        if( !actionListeners.contains( l ) ) return;

        // Copy, remove, then swap: a fire loop already iterating the old list keeps its own
        // snapshot.
        List<ActionListener> newListeners = new ArrayList<ActionListener>();
        newListeners.addAll( actionListeners );
        newListeners.remove( l );
        actionListeners = newListeners;
    }

    public synchronized void addActionListener( ActionListener l )
    {
        List<ActionListener> newListeners = new ArrayList<ActionListener>();
        if( actionListeners != null ) {
            newListeners.addAll( actionListeners );
        }

        // A listener already registered, compared by equals, is ignored, and the field is replaced
        // only when a listener is actually added.
        if( !newListeners.contains( l ) ) {
            newListeners.add( l );
            actionListeners = newListeners;
        }
    }

    @Override
    public void fireActionPerformed( ActionEvent e )
    {
        // Every listener receives the same event, in registration order.
        if( actionListeners != null ) {
            for( ActionListener actionListener : actionListeners ) {
                actionListener.actionPerformed( e );
            }
        }
    }
}
