/*
 * Builds a row of status check boxes and a filter bar above a paged table, and fills the table
 * from ContractStatusService.contractSearch on the "refresh" action. Refresh runs from the Find
 * button, from every property change of pagePanel, and right after the balance dump. The status
 * boxes are created in jbInit from the service's status list, so refresh sees statuses only after
 * jbInit has run. A double click runs the same "edit" action as the toolbar.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.MonitorStatusResult;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.SearchResult;

/**
 * The status monitor: the open contracts in the statuses checked, with their balance taken from a
 * balance cut ("new" makes the cut), optionally only those in a status for more than a number of
 * days or months, below their limit, of a balance mode. "edit" opens the contract selected.
 */
public class ContractStatusMonitorPanel
    extends BGUPanel
{
    /**
     * Holds the status boxes in the order the service lists them. Each box carries its status id
     * as client property "id", which refresh reads back.
     */
    private final List<JCheckBox> statuses = new ArrayList<>();

    private final JPanel statusPanel = new JPanel( new GridBagLayout() );

    /**
     * The selected index minus one is sent as the mode, so the entries give -1, 0 and 1 in turn.
     */
    private final JComboBox<String> mode = new JComboBox<>( new String[] { "Любой", "Кредит", "Дебет" } );

    /**
     * Parsed with Utils.parseInt when a search runs; starts as "0".
     */
    private final JTextField statusPeriod = new JTextField( "0", 4 );

    /**
     * The selected unit string is sent as it is.
     */
    private final JComboBox<String> statusPeriodUnit = new JComboBox<>( new String[] { "DAY", "MONTH" } );

    private final JCheckBox subContract = new JCheckBox( "Независимые субдоговоры" );

    private final JCheckBox belowLimit = new JCheckBox( "Баланс ниже лимита" );

    /**
     * Both balance bounds are sent as trimmed, unparsed text, so an empty field sends "".
     */
    private final JTextField saldoFrom = new JTextField( 6 );

    private final JTextField saldoTo = new JTextField( 6 );

    private final BGControlPanelPages pagePanel = new BGControlPanelPages();

    /**
     * The string after each width triple names a property of MonitorStatusResult; contractId has
     * no column.
     */
    private final BGTableModel<MonitorStatusResult> model = new BGTableModel<MonitorStatusResult>( ContractStatusMonitorPanel.class.getName() )
    {
        @Override
        protected void initColumns()
        {
            addColumn( "Договор", 100, 150, -1, "contractTitle", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Комментарий", 100, 200, -1, "contractComment", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Статус", 100, 150, -1, "status", true, HorizontalAlignmentTableCellRenderer.CENTER() );
            addColumn( "С", 80, 100, 120, "statusDate", true, HorizontalAlignmentTableCellRenderer.CENTER() );
            addColumn( "По", 80, 100, 120, "statusDateTo", true, HorizontalAlignmentTableCellRenderer.CENTER() );
            addColumn( "Баланс", 80, 100, 120, "saldo", true, HorizontalAlignmentTableCellRenderer.RIGHT() );
        }
    };

    @Override
    protected void jbInit()
        throws Exception
    {
        BGUTable table = new BGUTable( model );
        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // Only a double click opens the contract; a single click just selects the row.
                if( e.getClickCount() == 2 )
                {
                    performAction( "edit" );
                }
            }
        } );
        pagePanel.addPropertyChangeListener( e -> performAction( "refresh" ) );

        JButton find = new JButton( "Найти" );
        find.addActionListener( e -> performAction( "refresh" ) );
        JButton cut = new JButton( "Срез балансов" );
        cut.addActionListener( e -> performAction( "new" ) );

        JPanel filter = new JPanel( new GridBagLayout() );
        // x++ places each component in the next column of a single row, 0 through 12.
        int x = 0;
        filter.add( new JLabel( "Режим" ), gbc( x++ ) );
        filter.add( mode, gbc( x++ ) );
        filter.add( new JLabel( "В статусе дольше" ), gbc( x++ ) );
        filter.add( statusPeriod, gbc( x++ ) );
        filter.add( statusPeriodUnit, gbc( x++ ) );
        filter.add( new JLabel( "Баланс от" ), gbc( x++ ) );
        filter.add( saldoFrom, gbc( x++ ) );
        filter.add( new JLabel( "до" ), gbc( x++ ) );
        filter.add( saldoTo, gbc( x++ ) );
        filter.add( subContract, gbc( x++ ) );
        filter.add( belowLimit, gbc( x++ ) );
        filter.add( find, gbc( x++ ) );
        filter.add( cut, gbc( x++ ) );

        // Statuses are fetched over the service while the panel is built. gbc( statuses.size() )
        // is called after the add, so the first box goes to column 1 and column 0 stays empty.
        for( Status status : getContext().getWebService( ContractStatusService.class, 0 ).getStatusList( false ) )
        {
            JCheckBox box = new JCheckBox( status.getTitle() );
            box.putClientProperty( "id", status.getId() );
            statuses.add( box );
            statusPanel.add( box, gbc( statuses.size() ) );
        }

        setLayout( new GridBagLayout() );
        // Statuses are on row 0, filters on row 1, and the pager on row 2, aligned right. The
        // table on row 3 has both weights at 1, so it takes all extra space.
        add( statusPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( filter, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( pagePanel, new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( new JScrollPane( table ), new GridBagConstraints( 0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * A single-row cell at column x, row 0, left aligned, not stretched, with 5 pixels of space on
     * the right.
     */
    private static GridBagConstraints gbc( int x )
    {
        return new GridBagConstraints( x, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 );
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh( e -> {
            List<Integer> statusIds = new ArrayList<>();
            // Collects the ids of the checked boxes in panel order; none checked gives an empty
            // list.
            statuses.stream().filter( JCheckBox::isSelected ).forEach( box -> statusIds.add( (Integer)box.getClientProperty( "id" ) ) );
            // The two check boxes go out as 1 or 0, the status ids are joined by Utils.toString,
            // and the current page comes from pagePanel.
            SearchResult<MonitorStatusResult> result = getContext().getWebService( ContractStatusService.class, 0 )
                .contractSearch( mode.getSelectedIndex() - 1, Utils.parseInt( statusPeriod.getText().trim() ), (String)statusPeriodUnit.getSelectedItem(),
                                 new HashSet<>(), new HashSet<>(), Utils.toString( statusIds ), saldoFrom.getText().trim(), saldoTo.getText().trim(), "",
                                 subContract.isSelected() ? 1 : 0, pagePanel.getPage(), 0, BigDecimal.ZERO, new HashSet<>(), -1, belowLimit.isSelected() ? 1 : 0, 0 );
            // The page returned by the server is written back, so the pager shows the server's
            // view of the result.
            pagePanel.setPage( result.getPage() );
            model.setData( result.getList() );
        } );
        new AbstractBGUPanel.BGActionNew( e -> {
            // The dump is created first, and refresh follows so the table is reloaded right after
            // it.
            getContext().getWebService( ContractStatusService.class, 0 ).createBalanceDump();
            performAction( "refresh" );
        } );
        new AbstractBGUPanel.BGActionEdit( e -> {
            // With no row selected nothing happens.
            MonitorStatusResult row = model.getSelectedRow();
            if( row != null )
            {
                BGClientBase.getFrame().getTabbedPane().addContractEditorTab( row.getContractId() );
            }
        } );
        new AbstractBGUPanel.BGActionDelete( e -> {
        } );
    }
}
