/*
 * Swing tab that shows a paged table of contract module settings, filtered by the keys picked in a
 * list and by contract title text. The initialisation action fills the key list from
 * ContractModuleConfigService for the current module. A key selection change or the title field's
 * action runs newSearch, which resets the pager and then runs refresh. Refresh gathers module id,
 * title text, selected keys, page and sort into table parameters and hands them to the table
 * model, with the pager and record label, to load data. A pager property change runs refresh
 * alone, so the current page is kept.
 */
package ru.seltevo.bgbilling.kernel.contract.config.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.common.Utils;

/**
 * панель просмотра настроек договоров модуля
 */
public class ContractModuleConfigPanel
    extends BGUTabPanel
{
    /**
     * Created in getFilterPanel rather than at declaration, so it is null until jbInit has built
     * the filter panel.
     */
    private JList<String> keyList = null;

    private JLabel recordLabel = new JLabel( "" );
    private BGTextField contractTitle = new BGTextField( 15 );
    private BGControlPanelPages pagePanel = new BGControlPanelPages();

    private BGDataSourceTableModel tableModel = new BGDataSourceTableModel("ContractModuleConfig");
    private BGUTable table = new BGUTable(tableModel);

    @Override
    protected void jbInit() throws Exception
    {
        this.setLayout( new GridBagLayout() );

        this.add( new BGSplitPaneNoBorder( JSplitPane.HORIZONTAL_SPLIT, getFilterPanel(), getDataPanel(), 200 ),
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        pagePanel.addPropertyChangeListener( e -> performAction( "refresh" ) );
        // This listener needs keyList, which only exists after getFilterPanel ran inside the split
        // pane construction above. Skipping events where getValueIsAdjusting is true runs one
        // search per finished selection instead of one per intermediate step of a drag.
        keyList.addListSelectionListener( e -> {if( ! e.getValueIsAdjusting() ) { performAction( "newSearch" ); } } );
    }

    private JPanel getFilterPanel()
    {
        keyList = new JList<String>();
        keyList.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
        keyList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        // Incremented on each add, so the label, clear button and reload button take columns 0, 1
        // and 2.
        int gridX = 0;

        JPanel panelTop = new JPanel( new GridBagLayout() );

        // Only the label has horizontal weight 1.0, so it absorbs extra width and the two buttons
        // keep their compact size.
        panelTop.add( new JLabel( "Фильтр по ключам:" ),
                new GridBagConstraints( gridX++, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 2, 2 ), 0, 0 ) );

        // The action is looked up by name in the panel's action map; SButton copes with a null
        // result by leaving the button without an action.
        panelTop.add( new SButton( getActionMap().get("clearKeyListSelection"), "X", "Очистить выделение списка ключей"),
                new GridBagConstraints( gridX++, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 2, 2 ), 0, 0 ) );

        // Text is null, so the button keeps the text supplied by the initKeyList action ("R").
        panelTop.add( new SButton( getActionMap().get("initKeyList"), null, "Перезагрузить список ключей"),
                new GridBagConstraints( gridX++, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 2, 0 ), 0, 0 ) );


        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( panelTop,
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 2, 2 ), 0, 0 ) );

        // The key list's scroll pane is the only row with vertical weight, so it fills the
        // remaining height under the header row.
        panel.add( new JScrollPane( keyList ),
                new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 2 ), 0, 0 ) );
        return panel;
    }

    private JPanel getDataPanel()
    {
        int gridY = 0;

        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( getNavigationPanel(),
                new GridBagConstraints( 0, gridY++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 2, 0, 0 ), 0, 0 ) );

        panel.add( getTablePanel(),
                new GridBagConstraints( 0, gridY++, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 2, 0, 0 ), 0, 0 ) );

        return panel;
    }

    private JPanel getNavigationPanel()
    {
        contractTitle.setHorizontalAlignment( SwingConstants.CENTER );
        // The title field's action is newSearch, so firing it restarts the query from a freshly
        // initialised pager rather than the current page.
        contractTitle.setAction( getActionMap().get( "newSearch" ) );

        int gridX = 0;

        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JLabel( "Фильтр по договору:" ),
                new GridBagConstraints( gridX++, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        panel.add( contractTitle,
                new GridBagConstraints( gridX++, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets( 0, 0, 0, 5 ), 0, 0 ) );

        // Weight 1.0 with EAST anchoring lets the record label absorb spare width and sit flush
        // against the pager on its right.
        panel.add( recordLabel,
                new GridBagConstraints( gridX++, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                        new Insets( 0, 0, 0, 5 ), 0, 0 ) );

        panel.add( pagePanel,
                new GridBagConstraints( gridX++, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        return panel;
    }

    private JPanel getTablePanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JScrollPane( table ),
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        return panel;
    }

    @Override
    protected void initActions()
    {
        new BGActionInit( e -> performAction( "initKeyList" ) );

        // Every load goes through this action, both from newSearch and from pager changes. The
        // selected keys are joined into one string by Utils.toString; with no selection the list
        // passed in is empty.
        new BGActionRefresh( e -> {
            BGUTableParams tableParams = new BGUTableParams() // параметры таблицы
                    .setModuleId( getContext().getModuleId() )
                    .addParam( "contractTitle", contractTitle.getText() )
                    .addParam( "keys", Utils.toString( keyList.getSelectedValuesList() ) )
                    .setPage( pagePanel.getPage() )
                    .setSort( table.getSort() );

            tableModel.loadData( ClientContext.getKernelContext(), tableParams, pagePanel, recordLabel );
        });

       // Resetting the pager before refreshing makes a changed filter start at the pager's initial
       // page instead of a page that may no longer exist.
       new DefaultAction( "newSearch", "Новый поиск" )
       {
           @Override
           public void actionPerformedImpl( ActionEvent e ) throws Exception
           {
               pagePanel.init();
               performAction( "refresh" );
           }
       };

        new DefaultAction( "clearKeyListSelection", "X" )
        {
            @Override
            public void actionPerformedImpl( ActionEvent e ) throws Exception
            {
                keyList.clearSelection();
            }
        };

        // A fresh model is built and swapped in whole; JList.setModel clears the current selection
        // as part of the swap, so previously selected keys are dropped.
        new DefaultAction( "initKeyList", "R" )
        {
            @Override
            public void actionPerformedImpl( ActionEvent e ) throws Exception
            {
                DefaultListModel<String> listModel = new DefaultListModel<>();

                // Port index 0 is requested for the service; each key returned for the module is
                // appended in the order the service gives.
                getContext().getPort( ContractModuleConfigService.class, 0 )
                    .getKeyList( getContext().getModuleId() ).forEach( a -> listModel.addElement( a ) );

                keyList.setModel( listModel );
            }
        };
    }

    /**
     * Кнопка с уменьшенными отступами
     */
    private class SButton
        extends JButton
    {
        /**
         * Button with narrow side margins used in the filter header.
         */
        public SButton( Action action, String text, String toolTipText )
        {
            setMargin( new Insets( 0, 2, 0, 2 ) );

            // The action is applied before the text because setAction replaces the button text
            // with the action's name; a non-null text then overrides it, while a null text keeps
            // the action's.
            if( action != null )
                setAction( action );
            if( text != null )
                setText( text );

            // Set last so this tooltip replaces any description the action installed.
            setToolTipText( toolTipText );
        }
    }
}
