/*
 * Shows a module's service-properties panel for a contract and, when that panel allows it, a
 * second tab listing the services allowed on the contract. The properties panel class is loaded by
 * reflection from the package passed to init. Loaded panels are cached by class name and shown
 * through a CardLayout, where the key "0" holds a placeholder for failures or a missing package.
 * Toolbar actions and new, edit and delete go to the active properties panel while its tab is
 * showing. Otherwise they act on the services table through ServiceEditor, which triggers a full
 * setData when it fires "closeEditor".
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceEditor;
import seltevo.billing.module.services.ServicePanel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class ContractSubPanel_Module
    extends ContractSubPanel
{
    /**
     * Имя пакета клиентского модуля
     */
    private String packageClient;

    /**
     * Кеш панелей свойств услуг.
     */
    private Map<String, ServicePanel> servicePanels = new HashMap<>();

    // table ->services
    private static final String COL_COMMENT = "f3";
    /**
     * Column keys in the services table; editItem uses them, with COL_COMMENT, to read the
     * selected row's service id, date and comment for ServiceEditor.
     */
    private static final String COL_SERVICE_ID = "f4";
    private static final String COL_DATE = "f2";

    private JTabbedPane mainTabbedPane  = new JTabbedPane();

    private CardLayout cardLayoutModulePanel  = new CardLayout();

    private BGDialogToolBar moduleToolBar = new BGDialogToolBar();
    private BGTable servicesTable = new BGTable();
    private JPanel moduleConfigContainer = new JPanel();
    private ServiceEditor serviceEditor = new ServiceEditor();
    /**
     * The active properties panel: it handles new, edit, delete and actions while moduleTab is
     * showing, and it holds the placeholder after jbInit or a failed load.
     */
    private ServicePanel panel = null;
    /**
     * moduleTab stacks the toolbar over the card container; serviceListTab stacks the services
     * table over the editor.
     */
    private JPanel moduleTab = new JPanel(new GridBagLayout() );
    private JPanel serviceListTab = new JPanel(new GridBagLayout() );
    

    /**
     * Конструктор
     */
    public ContractSubPanel_Module()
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

        servicesTable.setHeader( rb_name, moduleDoc, "services" );
        // With single selection, editItem and deleteItem act on exactly one selected row.
        servicesTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        servicesTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                table_mouseClicked( e );
            }
        } );
    }

    /**
     * Создание панели
     * 
     * @throws Exception
     */
    private void jbInit()
        throws Exception
    {
        moduleToolBar.setOrientation( JToolBar.HORIZONTAL );
        moduleToolBar.setMargin( new Insets(5, 5, 5, 5) );
        moduleToolBar.setBorderPainted( false );
        moduleToolBar.setFloatable( false );
        // Toolbar events go to the first visible card in the container, not to the panel field.
        moduleToolBar.setActionListener( new PropertyToolBarActionListener() );
        
        // Создание панелей по умолчанию
        moduleConfigContainer.setLayout( cardLayoutModulePanel );
        // The placeholder is cached and shown under key "0"; setData falls back to it on a load
        // failure or a null package.
        panel = new ServicePanel();
        panel.add( new JLabel( "Свойства недоступны" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        servicePanels.put("0", panel);
        moduleConfigContainer.setLayout( cardLayoutModulePanel );
        moduleConfigContainer.add( panel, "0" );

        // Closing the editor reruns the whole setData, which refetches the services table.
        serviceEditor.addPropertyChangeListener( evt -> {
            if( "closeEditor".equals( evt.getPropertyName() ) )
            {
               setData();
            }
         } );

        // The table takes 30 percent of the extra height and the editor takes 70 percent.
        serviceListTab.add( new JScrollPane( servicesTable ), new GridBagConstraints( 0, 0, 1, 1, 1, 0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        serviceListTab.add( serviceEditor, new GridBagConstraints( 0, 1, 1, 1, 1, 0.7, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        
        moduleTab.add(moduleToolBar, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        moduleTab.add( moduleConfigContainer, new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        setLayout( new GridBagLayout() );
        
        // At first only moduleTab is added; setData swaps in the tabbed pane when the loaded panel
        // allows service access.
        add( moduleTab, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        
    }

    /**
     * Инициализация с указанием пакета клиентского модуля
     * @param module
     * @param mid
     * @param packageClient
     */
    public void init(String module, int mid, String packageClient)
    {
        super.init(module, mid);
        // setData reads this package; while it is null, only the placeholder card is shown.
        this.packageClient = packageClient;

    }
    
    /**
     * Вставляет панель просмотра свойств
     */
    @Override
    public void setData()
    {
        if( packageClient != null)
        {
            // For example, package "a.b" gives "a.b.ServicePropertiesPanel", which is also the
            // cache and card key.
            String className = packageClient + ".ServicePropertiesPanel";
            panel = servicePanels.get( className );
            if( panel == null )
            {
                try
                {
                    Class<?> clazz = Class.forName( className );
                    // Replaces the inherited module with "module.id" from the bundle
                    // "<package>.setup", keeping the current value as the default.
                    module = ClientUtils.getValueFromResourceBundle( clazz.getPackage().getName() + ".setup",
                        "module.id", module );

                    ClientContext context = new ClientContext( module, getModuleId(), getContractId(), rb_name );
                    // The context is pushed so the panel's constructor, init and setData can see
                    // it, and it is popped in finally even when they throw.
                    ClientContext.push( context ); // установка контекста
                    try
                    {
                        // This needs a public no-arg constructor; a class that is not a
                        // ServicePanel fails the cast and lands in the catch.
                        panel = (ServicePanel)clazz.getConstructor().newInstance();
                        panel.init( getContractId(), getModuleId(), 0 );
                        panel.setData();
                        
                        // The panel is cached only after init and setData succeed, so a failed
                        // class is tried again by reflection on the next setData.
                        moduleConfigContainer.add( className, panel );
                        cardLayoutModulePanel.show( moduleConfigContainer, className );
                        
                        servicePanels.put( className, panel );
                    }
                    finally
                    {
                        ClientContext.pop();
                    }
                }
                catch( Exception ex )
                {
                    // After a failure, panel holds the placeholder, so the access check and
                    // toolbar setup below run against it.
                    panel = servicePanels.get("0");
                    cardLayoutModulePanel.show( moduleConfigContainer, "0" );
                    ex.printStackTrace();
                }
            }
            else
            {
                // A cached panel is shown and refreshed through trySetData rather than created
                // again.
                cardLayoutModulePanel.show( moduleConfigContainer, className );
                panel.trySetData();
            }
            
            if( panel != null )
            {
                // если нет поддержки управления доступом к услугам - выводим только панель свойств.
                if( !panel.isAllowedServiceAvaliable() )
                {
                    // Without service access, the component holds only the properties tab.
                    this.removeAll();
                    this.add( moduleTab, new GridBagConstraints( 0, 0, 1, 1, 1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                }
                else
                {
                    // запоминаем, была ли открыта вторая вкладка, чтобы вернуться на неё
                    boolean isSecondTabVisible = serviceListTab.isShowing();
                    // Visibility is read before removeAll, because once the tabs are detached
                    // nothing reports as showing.
                    this.removeAll();
                    this.add( mainTabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1, 1,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

                    // addTab is called on every setData; JTabbedPane removes a component that is
                    // already a tab before inserting it again, so the pane keeps two tabs.
                    mainTabbedPane.addTab( "Свойства", moduleTab );
                    mainTabbedPane.addTab( "Разрешенные услуги", serviceListTab );
                    
                    if( isSecondTabVisible )
                    {
                        // Restores the services tab if it was the one open before the rebuild.
                        mainTabbedPane.setSelectedIndex( 1 );
                    }
                    
                    Request request = new Request();
                    request.setModule( "contract" );
                    request.setAction( "ContractServices" );
                    request.setContractId( getContractId() );
                    request.setModuleId( getModuleId() );
                    // Asks the "contract" module's "ContractServices" action for this contract's
                    // services in this module.
                    Document doc = getDocument( request );
                    
                    if( ClientUtils.checkStatus( doc ) )
                    {
                        // trySetDocument runs only when the status check passes, but the table is
                        // updated from the "//table" node either way.
                        trySetDocument( doc );
                    }
                    
                    servicesTable.updateData( XMLUtils.selectNode( doc, "//table" ) );
                }
            }
            // инициализация панели кнопок, даже если services не загружается в принципе
            if( panel != null )
            {
                // The toolbar is set up by whichever panel is active, including the placeholder.
                panel.initModuleToollBar( moduleToolBar );
            }
        }
        else
        {
            // With no package set, only the placeholder card is shown.
            cardLayoutModulePanel.show( moduleConfigContainer, "0" );
        }
    }

    private void table_mouseClicked(MouseEvent e)
    {
        // Only a left-button double click opens the editor.
        if( !SwingUtilities.isLeftMouseButton( e ) )
        {
            return;
        }
        if( e.getClickCount() == 2 )
        {
            editItem();
        }
    }
     
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Actions go to the properties panel only while its tab is on screen; otherwise the
        // superclass handles them.
        if( moduleTab.isShowing() ) 
        {
            panel.actionPerformed( e );
        }
        else
        {
            super.actionPerformed( e );
        }
    }
    
    @Override
    public void newItem()
    {
        if( moduleTab.isShowing() )
        {
            panel.newItem();
        }
        else
        {
            // The id "new" opens the editor for a new record, and the service combo is enabled so
            // a service can be chosen; edit disables it.
            serviceEditor.setId( "new" );
            serviceEditor.init( serviceEditor.getModule(), getModuleId() );
            serviceEditor.setContractId( getContractId() );
            serviceEditor.setData();
            serviceEditor.setServicesBoxEnable( true );
            serviceEditor.setVisible( true );
        }
    }

    @Override
    public void editItem()
    {
        if( moduleTab.isShowing() )
        {
            panel.editItem();
            return;
        }
        
        // A null id means no row is selected, and nothing is edited.
        String id = ClientUtils.getRowId( servicesTable,
            "Выберите услугу для редактирования", null );

        if( id != null )
        {
            serviceEditor.setId( id );
            serviceEditor.init( serviceEditor.getModule(), getModuleId() );
            serviceEditor.setContractId( getContractId() );
            serviceEditor.setData();
            serviceEditor.setServicesBoxEnable( false );
            // Reads the comment, service id and date from the selected row to prefill the editor.
            int row = servicesTable.getSelectedRow();
            String comment = servicesTable.getRowId( row, COL_COMMENT );
            String serviceId = servicesTable.getRowId( row, COL_SERVICE_ID );
            String date = servicesTable.getRowId( row, COL_DATE );
            serviceEditor.setEditData( serviceId, comment, date );
            serviceEditor.setVisible( true );
        }
    }

    @Override
    public void deleteItem()
    {
        if( moduleTab.isShowing() )
        {
            panel.deleteItem();
            return;
        }
        
        String id = ClientUtils.getRowId( servicesTable,
                    "Выберите услугу для удаления", null );
        if( id == null )
        {
            return;
        }

        // The title comes from the "service" column, falling back to column "1" when that column
        // yields null.
        String title = servicesTable.getColumnValueString( servicesTable.getSelectedRow(), "service" );
        if( title == null )
        {
            title = servicesTable.getColumnValueString( servicesTable.getSelectedRow(), "1" );
        }

        // After confirmation, a "DeleteContractService" request is sent for the row id, then an
        // UpdateContractTreeEvent for this module and contract is published.
        if( ClientUtils.confirmDelete( title ) )
        {
            Request request = new Request();
            request.setModule( "contract" );
            request.setAction( "DeleteContractService" );
            request.setAttribute( "id", id );
            ClientUtils.checkStatus( TransferManager.getDocument( request ) );
            EventBus.publish( new UpdateContractTreeEvent( getModuleId(), getContractId() ) );
        }
        // The panel reloads whether or not the deletion was confirmed.
        setData();    
    }
    
    class PropertyToolBarActionListener implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // The container holds only ServicePanel cards, and CardLayout keeps one visible, so
            // the loop reaches the shown panel and stops.
            for( int i = 0; i < moduleConfigContainer.getComponentCount(); i++ )
            {
                ServicePanel panel = (ServicePanel)moduleConfigContainer.getComponent( i );
                
                if( panel.isVisible() )
                {
                    panel.actionPerformed( e );
                    break;
                }
            }
        }
    }
}
