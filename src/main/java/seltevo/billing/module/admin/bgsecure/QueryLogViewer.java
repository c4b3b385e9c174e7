/*
 * Browses the server's log of user requests one page at a time. jbInit builds the table and the
 * filter widgets and fills the user combo from the LogViewer action. find reads the user, the
 * contract codes, the period and the page, asks UserService.bgsQueryLog for one page and rebuilds
 * the rows. The Show button and the refresh action run pagePanel.init() and then find, while page
 * moves in the pager call find directly.
 */
package seltevo.billing.module.admin.bgsecure;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGControlPanelMonthAndDays;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDate;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * The users' requests that the server logs with bgsecure.log (old action LogViewer for the filters,
 * UserService.bgsQueryLog for the rows): by user, period and contracts, a page at a time.
 */
public class QueryLogViewer
    extends BGUPanel
{
    private static final String MODULE = "admin";

    private JComboBox<ComboBoxItem> users = new JComboBox<>();
    private BGControlPanelMonthAndDays period = new BGControlPanelMonthAndDays();
    private JTextField contracts = new JTextField( 15 );
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private BGTable table = new BGTable();

    public QueryLogViewer( ClientContext context )
    {
        super( context );
    }

    @Override
    protected void jbInit()
    {
        // The order of the addColumn calls matches the order of the values in each row that find
        // builds, with the query text last under key f0.
        table.addColumn( "f1", "Время", new int[] { 130, 130, 150 }, true );
        table.addColumn( "f2", "Пользователь", new int[] { 100, 150, -1 }, true );
        table.addColumn( "f3", "IP", new int[] { 100, 110, 150 }, true );
        table.addColumn( "f4", "Договор", new int[] { 80, 120, -1 }, true );
        table.addColumn( "f5", "Модуль + действие", new int[] { 100, 200, -1 }, true );
        table.addColumn( "f0", "Запрос", new int[] { 100, 400, -1 }, true );

        Request request = new Request();
        request.setModule( MODULE );
        request.setAction( "LogViewer" );
        Document doc = TransferManager.getDocument( request );
        // Only a successful LogViewer reply fills the user combo; otherwise it stays empty and
        // find searches with user id -2.
        if( ClientUtils.checkStatus( doc ) )
        {
            ClientUtils.buildComboBox( users, XMLUtils.getNode( doc, "users" ), "-2" );
        }

        period.setDate( LocalDate.now() );
        period.setBorder( new BGTitleBorder( " Период " ) );
        pagePanel.setKey( getClass().getName() );
        pagePanel.init();
        pagePanel.addPropertyChangeListener( e -> {
            if( e.getPropertyName() != null && e.getPropertyName().startsWith( "to" ) )
            {
                find();
            }
        } );
        JButton show = new JButton( "Вывести" );
        // The button goes through the refresh action registered in initActions, so the button and
        // the action run the same steps.
        show.addActionListener( e -> performAction( REFRESH ) );

        JPanel filter = new JPanel( new GridBagLayout() );
        filter.setBorder( new BGTitleBorder( " Фильтр " ) );
        filter.add( new JLabel( "Пользователь" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        filter.add( users, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
        filter.add( new JLabel( "Коды договоров" ), new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        filter.add( contracts, new GridBagConstraints( 3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
        filter.add( show, new GridBagConstraints( 4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        filter.add( pagePanel, new GridBagConstraints( 0, 1, 5, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        setLayout( new GridBagLayout() );
        add( period, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
        add( filter, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( new JScrollPane( table ), new GridBagConstraints( 0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh( e -> {
            pagePanel.init();
            find();
        } );
    }

    private void find()
    {
        ComboBoxItem user = (ComboBoxItem)users.getSelectedItem();
        // With no item selected the user id is -2. Otherwise the text of the item's object goes to
        // Utils.parseInt with -2 as the default, and the contract codes come from the text field
        // through Utils.toIntegerList.
        BGSQueryLogParam param = new BGSQueryLogParam().setUserId( user != null ? Utils.parseInt( user.getObject().toString(), -2 ) : -2 )
            .setContractIds( Utils.toIntegerList( contracts.getText() ) );
        // Rows are cleared before the call, so after a failure the table is empty and does not
        // show the previous page.
        table.removeRows();
        try
        {
            SearchResult<BGSQueryLogEntry> result = getContext().getWebService( UserService.class, 0 )
                .bgsQueryLog( param, period.getPeriod(), new Page( pagePanel.getPageIndex(), pagePanel.getPageSize() ) );
            for( BGSQueryLogEntry entry : result.getList() )
            {
                // Module and action are joined with " + ", and each newline in the query becomes
                // "; " so the request shows on one line in its cell.
                table.addRow( new Vector<>( List.of( TimeUtils.format( entry.getDate(), "dd.MM.yyyy HH:mm:ss" ), entry.getUserName(), entry.getRemoteAddr(),
                    entry.getContractTitle(), entry.getModuleName() + " + " + entry.getActionTitle(), entry.getQueryString().replace( "\n", "; " ) ) ) );
            }
            // The page count passed to the pager is at least 1, even for an empty result.
            pagePanel.setPageCount( Math.max( 1, result.getPage().getPageCount() ) );
        }
        catch( Exception e )
        {
            // Any exception, including one while rows are being built, only shows a dialog; rows
            // already added stay in the table.
            ClientUtils.showErrorMessageDialog( e );
        }
    }
}
