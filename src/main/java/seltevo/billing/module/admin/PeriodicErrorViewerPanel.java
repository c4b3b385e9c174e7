/*
 * Lists the errors that periodic processes logged for a chosen month and days, filtered by text
 * and split into pages, and shows the full text of the selected row below. setData asks
 * AdminService for one page and refills both the table and the pager. The Show button runs
 * pagePanel.init() before each search, while page moves in the pager call setData directly.
 * deleteItem removes the selected errors on the server and then reloads the current view.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGControlPanelMonthAndDays;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.PeriodicProcessErrorMessage;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.client.table.Column;
import ru.seltevo.common.model.SearchResult;

/**
 * The errors of the periodic processes of a month (AdminService.periodicProcessErrorMessageSearch), with the
 * text of the selected one; the selected errors can be deleted.
 */
public class PeriodicErrorViewerPanel
    extends BGPanel
{
    private BGControlPanelMonthAndDays periodPanel = new BGControlPanelMonthAndDays();
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private JTextField contains = new JTextField( 15 );
    private JTextArea messageText = new JTextArea();
    /**
     * Holds the rows of the current page; both the table and the selection listener read from it.
     */
    private ErrorTableModel model = new ErrorTableModel();

    public PeriodicErrorViewerPanel()
    {
        super( new GridBagLayout() );
        module = "admin";

        BGUTable table = new BGUTable( model );
        // Runs on every selection change, including when the rows are replaced; with no selected
        // row it clears the text area.
        table.getSelectionModel().addListSelectionListener( e -> {
            PeriodicProcessErrorMessage message = model.getSelectedRow();
            messageText.setText( message != null ? message.getText() : "" );
        } );
        messageText.setEditable( false );
        messageText.setLineWrap( true );

        // Starts on today's month so the first search has a period without the user choosing one.
        periodPanel.setDate( LocalDate.now() );
        periodPanel.setBorder( new BGTitleBorder( " Период " ) );
        pagePanel.setKey( getClass().getName() );
        pagePanel.init();
        pagePanel.addPropertyChangeListener( e -> {
            // Only changes whose property name starts with "to" reload the data; other pager
            // properties, or a null name, are ignored.
            if( e.getPropertyName() != null && e.getPropertyName().startsWith( "to" ) )
            {
                setData();
            }
        } );
        JButton show = new JButton( "Вывести" );
        show.addActionListener( e -> {
            // The button runs pagePanel.init() before it searches, whereas page changes from the
            // pager only call setData.
            pagePanel.init();
            setData();
        } );

        JPanel filter = new JPanel( new GridBagLayout() );
        filter.setBorder( new BGTitleBorder( " Фильтр " ) );
        filter.add( new JLabel( "Содержит" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        filter.add( contains, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
        filter.add( show, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        filter.add( pagePanel, new GridBagConstraints( 0, 1, 3, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        JPanel listPanel = new JPanel( new GridBagLayout() );
        listPanel.add( periodPanel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        listPanel.add( filter, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        listPanel.add( new JScrollPane( table ), new GridBagConstraints( 0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        JPanel messagePanel = new JPanel( new GridBagLayout() );
        messagePanel.setBorder( new BGTitleBorder( " Сведения об ошибке " ) );
        messagePanel.add( new JScrollPane( messageText ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        add( new BGSplitPaneNoBorder( JSplitPane.VERTICAL_SPLIT, listPanel, messagePanel, 300L ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData()
    {
        try
        {
            // If no begin date is picked, today's date is used. Its start of day in the system
            // time zone becomes the month Date sent to the server.
            LocalDate begin = periodPanel.getBeginDate() != null ? periodPanel.getBeginDate() : LocalDate.now();
            Date month = Date.from( begin.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
            SearchResult<PeriodicProcessErrorMessage> result = getContext().getPort( AdminService.class )
                .periodicProcessErrorMessageSearch( contains.getText(), month, periodPanel.getPeriod(), pagePanel.getPage() );
            model.setData( result.getList() );
            pagePanel.setPage( result.getPage() );
            // The old text is cleared because the row it came from has been replaced.
            messageText.setText( "" );
        }
        catch( BGException e )
        {
            // A server failure only shows a dialog, and the table keeps its previous rows.
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    public void deleteItem()
    {
        // Collects the id of every selected row. If none is selected, the user is asked to pick
        // some and nothing is sent.
        List<Integer> ids = model.getSelectedRows().stream().map( PeriodicProcessErrorMessage::getId ).collect( Collectors.toList() );
        if( ids.isEmpty() )
        {
            JOptionPane.showMessageDialog( this, "Выберите ошибки для удаления" );
            return;
        }
        try
        {
            getContext().getPort( AdminService.class ).periodicErrorDelete( ids );
            // Reloads with the same filter and page so the deleted rows disappear; if the delete
            // throws, setData is not called.
            setData();
        }
        catch( BGException e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    /**
     * Columns for the error rows: the id column comes first, and each of the others is bound to a
     * bean property by name (time, title, key).
     */
    class ErrorTableModel
        extends BGTableModel<PeriodicProcessErrorMessage>
    {
        public ErrorTableModel()
        {
            super( ErrorTableModel.class.getName(), PeriodicProcessErrorMessage.class );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Время", Column.DateTime.class, 150, 150, 170, "time", true );
            addColumn( "Процесс", -1, 200, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Ключ", -1, 150, -1, "key", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }
    }
}
