/*
 * Shows a paged table of the contract's limit records and a pair of toggle buttons that switch the
 * contract's limit mode. The constructor builds the layout and then keys the page panel by class
 * name. Page-panel property changes whose names start with "to" reload the data through
 * trySetData. Clicking a mode button sends the selected button's action command ("0" or "1") to
 * ContractLimitService and then reloads. setData loads the current page with the table's sort and
 * sets the toggle from the "mode" attribute the model returns.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.common.Utils;

/**
 * Панель управления лимитами договора
 */
public class ContractSubPanel_LimitManage_Manage
    extends ContractSubPanel
{
    /**
     * The table model fills this label with the record count during loadData in setData.
     */
    private JLabel          recordCount      = new JLabel();

    /**
     * Keeps one of the two toggles selected; the action command of the selected toggle is the mode
     * number sent to the service.
     */
    private ButtonGroup     buttonGroup      = new ButtonGroup();
    private JToggleButton   modeEnabled      = new JToggleButton( "Разблокировано" );
    private JToggleButton   modeDisabled     = new JToggleButton( "Заблокировано" );

    /**
     * Класс модели таблицы панели
     */
    private BGDataSourceTableModel tableModel = new BGDataSourceTableModel( "WebLimitManager" );
    /**
     * The table wraps the same model that setData loads, and its current sort goes into the load
     * parameters.
     */
    private BGUTable table = new BGUTable( tableModel );

    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    
    /**
     * Конструктор
     */
    public ContractSubPanel_LimitManage_Manage()
    {
        super();

        try
        {
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
        // The key is the fully qualified class name, so every instance of this panel uses the same
        // key.
        pagePanel.setKey( getClass().getName() );
    }

    /**
     * Создание объектов
     * 
     * @throws Exception
     */
    private void jbInit()
        throws Exception
    {
        pagePanel.init();
        // Only events whose property name starts with "to" trigger a reload; a null name and all
        // other properties are ignored.
        pagePanel.addPropertyChangeListener( (e) -> {
           String propertyName = e.getPropertyName();
           if( propertyName != null && propertyName.startsWith( "to" ) )
           {
               trySetData();
           }
        } );
        
        setLayout( new GridBagLayout() );

        add( getStatePanel(), new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        // The table sits in grid row 2 with weighty 1, so it takes all extra height while the mode
        // bar in row 0 keeps its natural height.
        add( new JScrollPane( table ), new GridBagConstraints( 0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * Создание панели переключения режима
     */
    private JPanel getStatePanel()
    {
        // One listener serves both buttons and reads the group's selection, not the event source,
        // so the value sent is whichever toggle is selected after the click. For example, pressing
        // "Заблокировано" sends 1. On any failure it shows an error dialog and skips the reload,
        // so the toggle keeps the clicked state until the next setData.
        ActionListener actionListener = (e) -> {
            try
            {
                getContext().getWebService( ContractLimitService.class, 0 )
                    .setContractLimitMode( getContractId(), Utils.parseInt( buttonGroup.getSelection().getActionCommand() ) );
                trySetData();
            }
            catch( Exception ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }
        };
        
        // "0" marks unlocked and "1" locked; setData maps the model's "mode" attribute back using
        // the same codes. Unlocked is preselected until data arrives.
        modeEnabled.setActionCommand( "0" );
        modeEnabled.setSelected( true );
        modeEnabled.addActionListener( actionListener );
        buttonGroup.add( modeEnabled );

        modeDisabled.setActionCommand( "1" );
        modeDisabled.addActionListener( actionListener );
        buttonGroup.add( modeDisabled );

        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JLabel( " Режим: " ), new GridBagConstraints( 
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.CENTER,
            new Insets( 0, 0, 0, 5 ), 0, 0 ) );

        panel.add( modeEnabled, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        panel.add( modeDisabled, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        // Weight 1 with an EAST anchor lets the count label take the spare width and pushes it and
        // the page controls to the right edge.
        panel.add( this.recordCount, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 15 ), 0, 0 ) );

        panel.add( pagePanel, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        return panel;
    }

    @Override
    public void setData()
        throws Exception
    {
        // Parameters are the contract id, the page chosen in the page panel and the table's
        // current sort.
        BGUTableParams tableParams = new BGUTableParams()
            .setContractId( getContractId() )
            .setPage( pagePanel.getPage() )
            .setSort( table.getSort() );
        // After loading, only a "mode" attribute exactly equal to "0" selects the unlocked toggle;
        // any other value, including null, selects locked. setSelected fires no action event, so
        // this update does not call the service.
        tableModel.loadData( getKernelContext(), tableParams, pagePanel, recordCount );
        ( "0".equals( tableModel.getAttribute( "mode" ) ) ? modeEnabled : modeDisabled ).setSelected( true );
    }
}
