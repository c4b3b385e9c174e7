/*
 * Panel for the group operation that stores, for a set of contracts, which contract groups are
 * exempt from limit unblocking. The group list comes from one admin/GetContractGroupList reply
 * that is fetched on first use and kept in doc for the life of the panel. getGroups filters that
 * reply into the list, optionally to used groups only. doItemOperation gathers the checked groups
 * and sends them with the contract ids in a contract/ContractGroupOperation request of type
 * unblockLimit.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Не производить разблокировку лимита для выбранных групп
 * 
 * - изменяется таблица contract_limit_manage_mode
 * 
 * 
 */
public class UnblockLimit
    extends ContractGroupOperation.ContractGroupOperationItem
{
    private BGControlPanelListSelect groups;

    /**
     * Unchecked at start, so the first load lists every group that f3 does not hide.
     */
    private JCheckBox showOnlyUsing = new JCheckBox( "Только используемые", false );

    /**
     * Cached server reply. It stays null until getGroups first fetches it and is fetched again on
     * later calls while it is still null.
     */
    private Document doc;

    public UnblockLimit()
    {
        super( new GridBagLayout() );
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        groups = new BGControlPanelListSelect();

        JPanel groupPanel = new JPanel( new GridBagLayout() );
        groupPanel.setBorder( new BGTitleBorder( " Не производить разблокировку для групп " ) );
        groupPanel.setMinimumSize( new Dimension( 180, 200 ) );
        groupPanel.setPreferredSize( new Dimension( 180, 200 ) );

        groupPanel.add( showOnlyUsing, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        // A rebuild clears the model, so the checked ids are saved first and restored by id on the
        // rebuilt list. Groups the new filter drops cannot be restored.
        showOnlyUsing.addActionListener( e -> {
            List<String> selectedItems = getSelectedIdList();
            getGroups( showOnlyUsing.isSelected() );
            selectByIds( Utils.toString( selectedItems ) );
        } );

        groupPanel.add( groups, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                  GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        add( getTextArea( "Изменяется таблица contract_limit_manage_mode" ),
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        add( groupPanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

    }

    @Override
    protected void setData()
    {
        // Uses the cached doc, so the server is asked only when no reply is held yet.
        getGroups(showOnlyUsing.isSelected());
    }

    @Override
    protected boolean doItemOperation( String cids )
    {
        List<String> groupList = new ArrayList<String>();
        DefaultListModel<BGUListItem> model = (DefaultListModel<BGUListItem>) groups.getList().getModel();
        // Reads the checked flag on each model item directly rather than through getListValues.
        for(int i = 0; i < model.getSize(); i ++ ) {
        	BGUListItem item = model.elementAt(i);
        	if( item.isSelected())
        		groupList.add(item.getIdStr());
        }

        Request request = new Request();
        request.setModule( "contract" );
        request.setAction( "ContractGroupOperation" );
        request.setAttribute( "type", "unblockLimit" );
        request.setAttribute( "cids", cids );
        // mids holds the checked group ids as joined by Utils.toString.
        request.setAttribute( "mids", Utils.toString(groupList) );

        return ClientUtils.checkStatus( TransferManager.getDocument( request ) );
    }

    @Override
    protected String getOperationTitle()
    {
        return "Разблокировка лимита";
    }

    private void getDocument()
    {
        Request request = new Request();
        request.setModule( "admin" );
        request.setAction( "GetContractGroupList" );
        doc = TransferManager.getDocument( request );

    }

    private void getGroups( boolean enabled)
    {
        // The server is asked once, and the same document then serves both filter states.
        if( doc == null )
            getDocument();

        Element node = XMLUtils.selectElement( doc, "//table/data" );

        // Returns before the model is cleared, so the old items stay when there is no list
        // component.
        if (groups.getList() == null)
            return;

        DefaultListModel<BGUListItem> model = groups.getListModel();
        // Clearing before filtering means each call shows only the matches from this call.
        model.clear();

        if( node != null && node.hasChildNodes() )
        {
            NodeList list = node.getChildNodes();

            for( int i = 0; i < list.getLength(); i++ )
            {
                Element item = (Element)list.item( i );

                // Rows whose f3 is "true" are always skipped. A missing f3 counts as "false".
                if( "true".equals( XMLUtils.getAttribute( item, "f3", "false" ) ) )
                    continue;

                // With the filter on, a row stays only if f1 is "true"; a row with f1 missing or
                // "false" is dropped.
                if( enabled && !"true".equals( XMLUtils.getAttribute( item, "f1", "false" ) ) )
                    continue;

                // Each kept row becomes one list item built from its f0 and f2 attributes, with
                // null for either one that is absent.
                model.addElement( new BGUListItem( XMLUtils.getAttribute( item, "f0", null ),
                                                  XMLUtils.getAttribute( item, "f2", null ) ) );
            }
        }
    }

    public List<String> getSelectedIdList()
    {
        // The checkbox listener uses this to capture the selection before a rebuild.
        return Utils.toList(groups.getListValues());
    }

    public void selectByIds( String sids )
    {
        // Takes the ids as one string, which is the form the listener produces from
        // getSelectedIdList.
        groups.setListValues( sids );
    }
}
