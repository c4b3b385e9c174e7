/*
 * Admin tab that runs one operation on many contracts. The left pane takes contract numbers, or
 * titles when the checkbox is ticked, and the right pane holds the chosen operation with its own
 * parameter panel. jbInit builds the seven operation items and adds each one to the combo box and,
 * under its title, to a card panel that the combo's selection switches. run asks AdminService to
 * resolve the typed contracts, confirms with their count, joins their ids with commas and hands
 * them to the selected item's doItemOperation.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.common.model.IdTitle;

/**
 * Group operations on contracts: the contracts (numbers or titles, one a line) and an operation with its
 * parameters, done on all of them at once.
 */
public class ContractGroupOperation
    extends BGUTabPanel
{
    /**
     * Tab id passed to the tab panel base class.
     */
    public static final String TAB_ID = "contractGroupOperation";

    private JTextArea contracts = new JTextArea( 10, 15 );
    private JCheckBox byTitle = new JCheckBox( "Названия договоров" );
    /**
     * Shows each item through its toString, which returns its operation title.
     */
    private JComboBox<ContractGroupOperationItem> operations = new JComboBox<>();
    private CardLayout cards = new CardLayout();
    private JPanel itemPanel = new JPanel( cards );

    public ContractGroupOperation()
    {
        super( new ClientContext( "admin", 0, 0, ClientUtils.getRBName( ContractGroupOperation.class ) ), TAB_ID, "Групповые операции" );
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // Each item gets the context before its jbInit and setData, so both of those can use
        // getContext.
        ContractGroupOperationItem[] items = { new AddModule(), new AddResolvedService(), new AddScript(), new AddDomain(),
            new OpenTariff(), new SetWebMenu(), new UnblockLimit() };
        for( ContractGroupOperationItem item : items )
        {
            item.context = getContext();
            item.jbInit();
            item.setData();
            operations.addItem( item );
            // Cards are keyed by operation title, so titles must differ for each panel to be
            // reachable; the first card added is shown at first, matching the combo's first
            // selected item.
            itemPanel.add( item, item.getOperationTitle() );
        }
        // Switches to the panel of the newly selected operation.
        operations.addActionListener( e -> cards.show( itemPanel, ( (ContractGroupOperationItem)operations.getSelectedItem() ).getOperationTitle() ) );

        JPanel contractPanel = new JPanel( new GridBagLayout() );
        contractPanel.setBorder( new BGTitleBorder( " Договоры " ) );
        contractPanel.add( byTitle, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        contractPanel.add( new JScrollPane( contracts ), new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JButton run = new JButton( "Выполнить" );
        run.addActionListener( e -> run() );
        JPanel operationPanel = new JPanel( new GridBagLayout() );
        operationPanel.setBorder( new BGTitleBorder( " Операция " ) );
        operationPanel.add( operations, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        operationPanel.add( itemPanel, new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        operationPanel.add( run, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        setLayout( new GridBagLayout() );
        // Weights 0.3 and 0.7 divide extra width between the contracts pane and the operation
        // pane.
        add( contractPanel, new GridBagConstraints( 0, 0, 1, 1, 0.3, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 0 ), 0, 0 ) );
        add( operationPanel, new GridBagConstraints( 1, 0, 1, 1, 0.7, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * Finds the contracts and does the chosen operation on them.
     */
    private void run()
    {
        ContractGroupOperationItem item = (ContractGroupOperationItem)operations.getSelectedItem();
        try
        {
            // The whole text goes to the server together with the checkbox state, which chooses
            // matching by title; any exception from this call or from the operation ends in an
            // error dialog.
            List<IdTitle> found = getContext().getWebService( AdminService.class ).getContractEntries( contracts.getText(), byTitle.isSelected() );
            if( found.isEmpty() )
            {
                ClientUtils.showErrorMessageDialog( "Договоры не найдены" );
                return;
            }
            // Any answer but Yes, including closing the dialog, cancels the run.
            if( JOptionPane.showConfirmDialog( this, item.getOperationTitle() + ": договоров " + found.size() + ". Выполнить?", "Групповая операция",
                JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
            {
                return;
            }
            // Ids 5, 12 and 40 become "5,12,40".
            String cids = found.stream().map( c -> String.valueOf( c.getId() ) ).collect( Collectors.joining( "," ) );
            if( item.doItemOperation( cids ) )
            {
                // The success message appears only when the item returns true; on false, run shows
                // nothing.
                JOptionPane.showMessageDialog( this, "Операция выполнена" );
            }
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * An operation: its parameters panel (jbInit, then setData) and doItemOperation on a list of contract ids.
     */
    public abstract static class ContractGroupOperationItem
        extends JPanel
    {
        /**
         * Directories loaded from the server, kept by the item.
         */
        protected Map<String, Element> elements = new HashMap<>();

        /**
         * Private, but the outer class sets it in jbInit before the item builds its panel, as
         * nested classes may.
         */
        private ClientContext context;

        public ContractGroupOperationItem( LayoutManager layout )
        {
            super( layout );
        }

        public ClientContext getContext()
        {
            return context;
        }

        /**
         * A note in the panel's colours.
         */
        protected JTextArea getTextArea( String text )
        {
            // Read-only, word-wrapped and given the panel background, so the note reads like a
            // label.
            JTextArea area = new JTextArea( text );
            area.setEditable( false );
            area.setLineWrap( true );
            area.setWrapStyleWord( true );
            area.setBackground( UIManager.getColor( "Panel.background" ) );
            return area;
        }

        /**
         * Builds the item's controls; it is called once, before setData.
         */
        protected abstract void jbInit()
            throws Exception;

        protected abstract void setData();

        /**
         * Runs the operation on the comma-separated contract ids; returning true makes run show
         * the success message.
         */
        protected abstract boolean doItemOperation( String cids );

        /**
         * Used as the combo text, the card key and in the confirmation dialog.
         */
        protected abstract String getOperationTitle();

        @Override
        public String toString()
        {
            return getOperationTitle();
        }
    }
}
