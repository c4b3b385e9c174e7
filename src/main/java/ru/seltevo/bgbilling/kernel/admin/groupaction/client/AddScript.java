/*
 * Panel for a contract group operation that adds an event script to a set of contracts or deletes
 * it from them. jbInit lays out the add/delete choice, a script combo, a period, a comment and an
 * add-only-missing option. redesign hides every field but the script combo while delete is
 * selected. setData fills the combo from getScripts, which builds the script list once from
 * EventScriptService and caches it in the inherited elements map. doItemOperation sends one
 * ContractGroupOperation request whose extra attributes depend on the chosen type, and returns the
 * status check.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

public class AddScript extends ContractGroupOperation.ContractGroupOperationItem {

    /**
     * Starts checked. Its value is sent as addOnlyMissing only for the add type.
     */
    private JCheckBox addOnlyMissing = new JCheckBox( "Добавлять только отсутствующие", true );

    private BGComboBox<ComboBoxItem> script_CB = new BGComboBox<ComboBoxItem>();
    private BGControlPanelPeriodNoB periodPanel = new BGControlPanelPeriodNoB();
    private BGTextField commentTf = new BGTextField();
    private JRadioButton add = new JRadioButton( "Добавить", true );
    private JRadioButton del = new JRadioButton( "Удалить", false );
    private JLabel commentL = new JLabel( "Комментарий:" );

    public AddScript() {
        super( new GridBagLayout() );
    }

    @Override
    protected void jbInit() throws Exception {

        JPanel panel = new JPanel();
        panel.add(add, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(del, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        this.add( panel,
            new GridBagConstraints( 0, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

        JTextArea area = getTextArea( "Изменяется таблица contract_script" );
        // Minimum and preferred width are both set to 20 while the height is kept. The text
        // therefore does not widen the three columns it spans.
        area.setMinimumSize( new Dimension( 20, area.getMinimumSize().height ) );
        area.setPreferredSize( new Dimension( 20, area.getPreferredSize().height ) );

        this.add( area,
            new GridBagConstraints( 0, 1, 3, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

        this.add( addOnlyMissing, new GridBagConstraints( 0, 2, 3, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

        this.add( new JLabel( "Скрипт:" ),
            new GridBagConstraints( 0, 3, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        this.add( script_CB,
            new GridBagConstraints( 1, 3, 1, 1, 1, 0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        // The period sits in column 2, next to the combo in row 3. The comment field in row 4
        // spans columns 1 and 2 under them.
        this.add( periodPanel,
            new GridBagConstraints( 2, 3, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        this.add( commentL,
            new GridBagConstraints( 0, 4, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        this.add( commentTf,
            new GridBagConstraints( 1, 4, 2, 1, 1, 0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        ButtonGroup group = new ButtonGroup();
        group.add( add );
        group.add( del );

        // Both buttons share one listener, so every switch between add and delete runs redesign
        // again.
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                AddScript.this.redesign();
            }
        };
        add.addActionListener( listener );
        del.addActionListener( listener );
    }

    /**
     * redesign runs only from the button listeners. The initial look relies on add being selected
     * at construction, with all fields visible.
     */
    private void redesign(){
        if( this.add.isSelected() ) {
            addOnlyMissing.setVisible( true );
            periodPanel.setVisible( true );
            commentTf.setVisible( true );
            commentL.setVisible( true );
        }

        if( this.del.isSelected() ) {
            addOnlyMissing.setVisible( false );
            periodPanel.setVisible( false );
            commentTf.setVisible( false );
            commentL.setVisible( false );
        }
    }

    @Override
    protected void setData() {
        ClientUtils.buildComboBox(script_CB, getScripts(), "");
    }

    @Override
    protected boolean doItemOperation( String cids ) {
        Request request = new Request();
        request.setModule( "contract" );
        request.setAction( "ContractGroupOperation" );
        // cids is set before validation. A false return drops the request without sending it.
        request.setAttribute( "cids", cids );
        // An empty script list makes getSelectedItem null here; the user is told and no request
        // is sent.
        if( script_CB.getSelectedItem() == null ) {
            ClientUtils.showErrorMessageDialog( "Выберите скрипт" );
            return false;
        }
        request.setAttribute( "script", script_CB.getSelectedItem().getObject() );

        // Only the add type carries date1, date2, comment and addOnlyMissing; delete sends only
        // cids, script and type. The button group keeps exactly one of the two selected, so
        // exactly one branch runs.
        if( this.add.isSelected() ) {
            request.setAttribute( "type", "addScript" );
            request.setAttribute( "date1", periodPanel.getDateString1() );
            request.setAttribute( "date2", periodPanel.getDateString2() );
            request.setAttribute( "comment", commentTf.getText() );
            request.setAttribute( "addOnlyMissing", addOnlyMissing.isSelected() );
        }

        if(del.isSelected()) {
            request.setAttribute( "type", "deleteScript" );
        }

        return ClientUtils.checkStatus( TransferManager.getDocument( request ) );
    }

    @Override
    protected String getOperationTitle() {
        return "Добавление/Удаление скрипта";
    }

    private Element getScripts() {
        // Once a list is stored under the key scripts, later calls return it without asking the
        // service again.
        Element result = elements.get( "scripts" );

        if( result == null ) {
            // Each script becomes an item element under a new list root. For example, a script
            // with id 5 gives an item whose id attribute is "5" and whose title attribute is the
            // script title.
            result = XMLUtils.createElement( XMLUtils.newDocument(), "list" );

            try {
                for( IdTitle script : getContext().getWebService(EventScriptService.class).getScriptList() ) {
                    Element item = XMLUtils.createElement( result, "item" );
                    item.setAttribute( "id", String.valueOf( script.getId() ) );
                    item.setAttribute( "title", script.getTitle() );
                }
            } catch( Exception ex ) {
                // A failure is shown in a dialog, but the partly filled list is still cached
                // below. Later calls then reuse it and do not retry the service.
                ClientUtils.showErrorMessageDialog( ex );
            }

            elements.put( "scripts", result );
        }
        return result;
    }
}
