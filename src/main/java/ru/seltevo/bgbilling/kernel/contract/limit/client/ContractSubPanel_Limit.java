/*
 * Builds the contract editor's limit sub-panel, which shows and changes a contract's limit through
 * ContractLimitService. The limit can be set outright or for a number of days, either from the
 * edit row or from preset buttons. The top half of a split pane holds a paged, server-sorted log
 * of limit changes, and the bottom half holds a paged list of limit-change tasks filtered by a
 * status toggle group, from which selected tasks can be cancelled. setData is the central refresh:
 * it reloads the current limit, clears the period and comment fields, and re-queries both lists.
 * Every successful change calls setData and then publishes UpdateContractTreeEvent.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.client;

import seltevo.billing.module.common.FloatTextField;
import seltevo.billing.module.common.IntTextField;

import jakarta.xml.ws.Holder;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractPanel_Parameters;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractSubPanel;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvto;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvtoStatus;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.SearchResult;

public class ContractSubPanel_Limit extends ContractSubPanel
{
    /**
     * Paging state for the change log; its page index is sent with each log query, and the page
     * the server returns is written back.
     */
    private BGControlPanelPages logPagePanel = new BGControlPanelPages();

    /**
     * Paging state for the task list, used the same way as logPagePanel.
     */
    private BGControlPanelPages avtoPagePanel = new BGControlPanelPages();

    /**
     * The current limit is loaded here by setData, and a new one is typed here; an empty
     * periodField makes OK a permanent change.
     */
    private FloatTextField limitField = new FloatTextField(10);
    private IntTextField periodField = new IntTextField();
    private BGTextField commentTf = new BGTextField();

    /**
     * Both models are built before the BGUTable fields that wrap them, so field order matters
     * here.
     */
    private LimitLogTableModel limitLogTableModel = new LimitLogTableModel(LimitLogTableModel.class.getName());
    private LimitAvtoTableModel limitAvtoTableModel = new LimitAvtoTableModel(LimitAvtoTableModel.class.getName());

    private BGUTable limitLogTable = new BGUTable(limitLogTableModel);
    private BGUTable limitAvtoTable = new BGUTable(limitAvtoTableModel);

    /**
     * The action command of the selected toggle is the status filter sent with each task query, so
     * one toggle must always be selected; getLimitAvtoPanel preselects the "on" one.
     */
    private ButtonGroup avtoStatusBbuttonGroup = new ButtonGroup();

    private ContractLimitService contractLimitService;

    /**
     * The service port is fetched before jbInit, so the panel can query as soon as it is built. An
     * exception from jbInit is printed and the constructor goes on with a possibly partial layout.
     */
    public ContractSubPanel_Limit()
    {
        contractLimitService = getContext().getPort(ContractLimitService.class);
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        this.rb_name = ClientUtils.getRBName(ContractPanel_Parameters.class);
        this.getModuleDoc(ContractPanel_Parameters.class.getClass());

        // The log is sorted on the server, so a new sort order needs a fresh query. This goes
        // through setData, which also resets the limit field and clears the period and comment
        // fields.
        limitLogTable.getRowSorter().addRowSorterListener( new RowSorterListener()
        {
            @Override
            public void sorterChanged( RowSorterEvent e )
            {
                if( RowSorterEvent.Type.SORT_ORDER_CHANGED.equals( e.getType() ) )
                    setData();
            }
        } );

        limitLogTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }

    @Override
    public void setParentComponent( ContractEditor editor )
    {
        super.setParentComponent( editor );
    }

    private void jbInit()
        throws Exception
    {
        // The minimum of 0 constrains typed periods, but a blank period is still allowed and means
        // a permanent change.
        periodField.setMinValue( 0 );

        setLayout( new GridBagLayout() );
        add( new BGSplitPaneNoBorder( JSplitPane.VERTICAL_SPLIT, getLimitLogPanel(), getLimitAvtoPanel(), 200L ),
            new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Builds the row "limit / days comment OK"; gridx sets the order, not the order of the add
     * calls, and only the comment field has weightx 1, so it takes the extra width.
     */
    private JPanel getEditLimitPanel()
    {
        JLabel jLabel1 = new JLabel();
        jLabel1.setFont( new Font( "Dialog", Font.BOLD, 16 ) );
        jLabel1.setText( "/" );

        BGButton buttonOk = new BGButton( "OK" );
        // A blank period sends the raw limit text to updateLimit, so the active-task check
        // applies. Otherwise both values are parsed, with fallbacks of 0 for the limit and -1 for
        // the days: limit "-50" and period "3" give updatePeriodLimit(-50, 3, comment).
        buttonOk.addActionListener( e -> {
            String period = periodField.getText().trim();
            if( period.length() == 0 )
                updateLimit( limitField.getText().trim(), commentTf.getText().trim() );
            else
                updatePeriodLimit( Utils.parseBigDecimal( limitField.getText().trim(), BigDecimal.ZERO ), Utils.parseInt( period, -1 ), commentTf.getText().trim() );
        } );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( new BGTitleBorder( " Лимит " ) );

        panel.add( limitField, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        panel.add( periodField, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        panel.add( commentTf, new GridBagConstraints( 3, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        panel.add( jLabel1, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );

        panel.add( buttonOk, new GridBagConstraints( 4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        return panel;
    }

    /**
     * One button is created per token of the configured preset list, falling back to the default
     * string. With 7 columns, the 14 default tokens fill two rows. StringTokenizer skips empty
     * tokens between consecutive semicolons, but a token of only spaces becomes a button with
     * empty text that does nothing.
     */
    private JPanel getButtonsLimitPanel()
    {
        String limits = setup.get( "dbinfo.contract.limit.values",
            "=-1000;=-500;=-300;=-150;=-50;=-30;=-10;=0;-5/1;-50/1;-100/1;-15/3;-50/3;-100/3" );

        JPanel buttonsLimitPanel = new JPanel( new GridLayout( 0, 7 ) );

        StringTokenizer st = new StringTokenizer( limits, ";" );
        while( st.hasMoreTokens() )
        {
            String value = st.nextToken().trim();

            BGButton button = new BGButton();
            button.setText( value );
            button.setActionCommand( value );
            // "=N" sets the limit to N, "N/D" sets it to N for D days
            button.addActionListener( e -> {
                String actionCommand = e.getActionCommand();
                if( actionCommand != null )
                {
                    // A bare "=" fails the length check and falls through to the slash search,
                    // which finds nothing, so the click is ignored.
                    if( actionCommand.startsWith( "=" ) && actionCommand.length() > 1 )
                        updateLimit( actionCommand.substring( 1 ), "" );
                    else
                    {
                        // For "-15/3", pos is 3, which gives updatePeriodLimit(-15, 3, ""). "/5"
                        // (pos 0), "5/" (nothing after the slash) and tokens with neither "=" nor
                        // "/" do nothing.
                        int pos = actionCommand.indexOf( "/" );
                        if( pos > 0 && actionCommand.length() > pos + 1 )
                            updatePeriodLimit( Utils.parseBigDecimal( actionCommand.substring( 0, pos ), BigDecimal.ZERO ), Utils.parseInt( actionCommand.substring( pos + 1 ), -1 ), "" );
                    }
                }
            } );

            buttonsLimitPanel.add( button );
        }

        return buttonsLimitPanel;
    }

    /**
     * Stacks three rows: the edit row with the log page panel beside it, the preset buttons, and
     * the log table. Only the table has weighty 1, so it alone grows vertically.
     */
    private JPanel getLimitLogPanel()
    {
        logPagePanel.setBorder( new BGTitleBorder( " Страница " ) );
        logPagePanel.init();
        logPagePanel.setPageIndex( 1 );
        logPagePanel.setPageSize( 15 );
        // Only page-panel property changes whose names start with "to" re-query the log. Other
        // property changes are ignored.
        logPagePanel.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent e )
            {
                String propertyName = e.getPropertyName();
                if( propertyName != null && propertyName.startsWith( "to" ) )
                {
                    searchContractLimitLogList();
                }
            }
        } );

        JPanel limitPanel = new JPanel( new GridBagLayout() );
        limitPanel.add( getEditLimitPanel(),
            new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        limitPanel.add( logPagePanel, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( getButtonsLimitPanel(),
            new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        panel.add( limitPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        panel.add( new JScrollPane( limitLogTable ), new GridBagConstraints( 0, 2, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return panel;
    }

    /**
     * Either a page change or a click on any status toggle re-queries the task list with the
     * current filter, sort and page.
     */
    private JPanel getLimitAvtoPanel()
    {
        avtoPagePanel.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent event )
            {
                String propertyName = event.getPropertyName();
                if( propertyName != null && propertyName.startsWith( "to" ) )
                {
                    searchContractLimitAvtoList();
                }
            }
        } );

        ActionListener actionListener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                searchContractLimitAvtoList();
            }
        };

        int gridx = 0;

        JPanel topPanel = new JPanel( new GridBagLayout() );
        // The action commands "on", "off", "cancel" and "" are the status codes sent to the
        // service; the empty code is used by the "Все" button.
        topPanel.add( new AvtoButton( "Активные", "on", true, avtoStatusBbuttonGroup, actionListener ),
            new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        topPanel.add( new AvtoButton( "Выполненые", "off", false, avtoStatusBbuttonGroup, actionListener ),
            new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        topPanel.add( new AvtoButton( "Отмененные", "cancel", false, avtoStatusBbuttonGroup, actionListener ),
            new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        topPanel.add( new AvtoButton( "Все", "", false, avtoStatusBbuttonGroup, actionListener ),
            new GridBagConstraints( gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        topPanel.add( avtoPagePanel, new GridBagConstraints( gridx++, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( new BGTitleBorder( "Задания на изменение лимита" ) );

        panel.add( topPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        panel.add( new JScrollPane( limitAvtoTable ), new GridBagConstraints( 0, 1, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        return panel;
    }

    /**
     * If any step throws BGException, the steps after it are skipped and an error dialog is shown.
     * For example, a failure loading the limit leaves both tables unrefreshed.
     */
    @Override
    public void setData()
    {
        try
        {
            // The current limit is shown using its String.valueOf form, which is also the text the
            // OK button later parses back.
            limitField.setText( String.valueOf( contractLimitService.getCurrentContractLimit( getContractId() ) ) );
            periodField.setText( "" );
            commentTf.setText( "" );

            searchContractLimitLogList();

            searchContractLimitAvtoList();
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Queries one page of the change log for the current contract, with no filter (null), then
     * writes the returned page back to the pager and replaces the table rows.
     */
    private void searchContractLimitLogList()
    {
        try
        {
            String[] sort = limitLogTable.getSort();
            // An unsorted table still sends an explicit order, "date:1", so the server has a
            // defined order to page through.
            sort = sort.length == 0 ? new String[] { "date:1" } : sort;

            SearchResult<ContractLimitLog> searchResult = contractLimitService.searchContractLimitLogList(
                getContractId(), null, sort, logPagePanel.getPage() );

            logPagePanel.setPage( searchResult.getPage() );

            limitLogTableModel.setData( searchResult.getList(), false );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Unlike the log query, the table's sort is passed as is, even when it is empty.
     * getSelection() is never null here, because one toggle is preselected and grouped toggles
     * cannot all be cleared by clicking.
     */
    private void searchContractLimitAvtoList()
    {
        try
        {
            SearchResult<ContractLimitAvto> searchResult = contractLimitService.searchContractLimitAvtoList(
                getContractId(), avtoStatusBbuttonGroup.getSelection().getActionCommand(), limitAvtoTable.getSort(),
                avtoPagePanel.getPage() );

            avtoPagePanel.setPage( searchResult.getPage() );

            limitAvtoTableModel.setData( searchResult.getList(), false );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Used for changes with no day count. The service reports whether such a change must be
     * refused and, through amountHolder, how many limit-change tasks are active. With zero tasks,
     * the update goes ahead without any prompt.
     */
    private void updateLimit( String limit, String comment )
    {
        try
        {
            Holder<Integer> amountHolder = new Holder( 0 );
            boolean reject = contractLimitService.checkContractLimitUpdate( getContractId(), amountHolder );
            int taskAmount = amountHolder.value;

            if( taskAmount > 0 )
            {
                // With active tasks, a reject flag forbids a permanent change outright; only a
                // change with a day count is allowed.
                if( reject )
                {
                    JOptionPane.showMessageDialog( JOptionPane.getRootFrame(),
                        "Нельзя изменять лимит без указания срока действия,\nтак как есть активные задачи на изменение лимита!",
                        "Ошибка", JOptionPane.ERROR_MESSAGE );
                    return;
                }

                int result = JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                    "У договора есть активные задачи на изменение лимита! Вы уверены,\nчто хотите изменить лимит без указания срока действия?",
                    "Подтверждение", JOptionPane.YES_NO_OPTION );

                // Only NO_OPTION returns here; any other dialog result goes on to the update.
                if( result == JOptionPane.NO_OPTION )
                {
                    return;
                }
            }

            // The text is parsed with BigDecimal.ZERO as the fallback passed to
            // Utils.parseBigDecimal. The refresh comes before the event, so the panel already
            // shows the new limit when listeners react.
            contractLimitService.updateContractLimit( getContractId(), Utils.parseBigDecimal( limit, BigDecimal.ZERO ),
                comment );
            setData();

            EventBus.publish( new UpdateContractTreeEvent( getModuleId(), getContractId() ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * This path makes no active-task check. A period that could not be parsed arrives as -1 and is
     * passed to the service unchanged. A null limit skips the call entirely.
     */
    private void updatePeriodLimit( BigDecimal limit, int period, String comment )
    {
        if( limit != null )
        {
            try
            {
                contractLimitService.updateContractLimitPeriod( getContractId(), limit, period, comment );
                setData();

                EventBus.publish( new UpdateContractTreeEvent( getModuleId(), getContractId() ) );
            }
            catch( BGException ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }
        }
    }

    /**
     * Cancels the selected limit-change tasks after a confirmation, sending their ids to the
     * service in a single call.
     */
    @Override
    public void deleteItem()
    {
        List<ContractLimitAvto> selectedRows = limitAvtoTableModel.getSelectedRows();

        if( selectedRows.size() == 0 )
            ClientUtils.showErrorMessageDialog( "Выберите задание на восстановление лимита" );
        else
        {
            if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Отменить задание(я)?", "Отмена задания(й)",
                JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
            {
                List<Integer> taskIds = new ArrayList<Integer>();
                for( ContractLimitAvto selectRow : selectedRows )
                {
                    taskIds.add( selectRow.getId() );
                }
                try
                {
                    // The tree event is published only when cancellation succeeds, but setData
                    // runs afterward either way, so the task list is refreshed even after an error
                    // dialog.
                    contractLimitService.cancelLimitChangeTask( getContractId(), taskIds );

                    EventBus.publish( new UpdateContractTreeEvent( getModuleId(), getContractId() ) );
                }
                catch( BGException ex )
                {
                    ClientUtils.showErrorMessageDialog( ex );
                }

                setData();
            }
        }
    }

    /**
     * Maps log entries to columns through the identifiers given in initColumns. getValue overrides
     * only the days column and defers to the base class for the rest.
     */
    class LimitLogTableModel
        extends BGTableModel<ContractLimitLog>
    {
        public LimitLogTableModel( String name )
        {
            super( name );
        }

        @Override
        protected void initColumns()
        {
            addColumn( "Дата", 150, 150, 150, "date", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS() );
            addColumn( "Пользователь", 150, 200, 250, "userName", false,
                HorizontalAlignmentTableCellRenderer.CENTER() );
            addColumn( "Лимит", 100, 120, 150, "limitValue", false, DecimalTableCellRenderer.DEFAULT() );
            addColumn( "Дней", 50, 50, 50, "days", false, HorizontalAlignmentTableCellRenderer.RIGHT() );

            addColumn( "Комментарий", -1, -1, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        @Override
        public Object getValue( ContractLimitLog val, int column )
            throws BGException
        {
            String identifier = getIdentifier( column );
            // An entry of 0 days is a permanent change, so its Days cell is left blank instead of
            // showing 0.
            if( "days".equals( identifier ) )
            {
                int daysValue = val.getDays();
                return daysValue == 0 ? "" : String.valueOf( daysValue );
            }

            return super.getValue( val, column );
        }
    }

    /**
     * Maps limit-change tasks to columns, turning user ids into names through the user directory
     * and status codes into their display text.
     */
    class LimitAvtoTableModel
        extends BGTableModel<ContractLimitAvto>
    {
        private Directory<UserInfo> userDirectory;

        public LimitAvtoTableModel( String name )
        {
            super( name );

            try
            {
                // A failure here is printed and leaves userDirectory null, which getValue allows
                // for.
                userDirectory = getContext().getDirectory( UserInfo.class, 0 );
            }
            catch( BGException e )
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Дата", 150, 150, 150, "date", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY() );
            addColumn( "Изменение лимита на", 150, 200, 250, "value", true, DecimalTableCellRenderer.DEFAULT() );
            addColumn( "Статус", 150, 200, -1, "status", true, HorizontalAlignmentTableCellRenderer.CENTER() );
            addColumn( "Пользователь", -1, -1, -1, "userId", true, HorizontalAlignmentTableCellRenderer.CENTER() );
        }

        @Override
        public Object getValue( ContractLimitAvto value, int column )
            throws BGException
        {
            String identifier = getIdentifier( column );

            if( "userId".equals( identifier ) )
            {
                // The user column shows the name from the user directory; an unknown id, or a
                // directory that could not be loaded in the constructor, gives an empty cell.
                UserInfo user = userDirectory != null ? userDirectory.get( value.getUserId() ) : null;
                return user == null ? null : user.getName();
            }
            else if( "status".equals( identifier ) )
            {
                // Codes are looked up through ContractLimitAvtoStatus.ALL; a code with no match is
                // shown as the raw code, so the cell is never empty for unknown statuses.
                ContractLimitAvtoStatus status = ContractLimitAvtoStatus.ALL.getStatusByCode( value.getStatus() );
                return status == null ? value.getStatus() : status.toString();
            }

            return super.getValue( value, column );
        }
    }

    /**
     * setSelected is called before buttonGroup.add. The group therefore adopts the preselected
     * button as its selection, and it would deselect it instead if another member were already
     * selected.
     */
    class AvtoButton
        extends JToggleButton
    {
        public AvtoButton( String title, String actionCommand, boolean selected, ButtonGroup buttonGroup,
            ActionListener actionListener )
        {
            super( title );
            setActionCommand( actionCommand );
            setSelected( selected );

            buttonGroup.add( this );
            addActionListener( actionListener );
        }
    }
}
