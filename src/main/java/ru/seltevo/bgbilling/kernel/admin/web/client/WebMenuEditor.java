/*
 * Top-level admin tab that hosts four web-cabinet settings panels in a tabbed pane. Each panel
 * receives this editor so it can reach the shared web service. Toolbar actions are forwarded by
 * command name to the selected tab, and changing tabs triggers a refresh so the visible tab loads
 * its data. The web service port is fetched on first use and cached.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;

public class WebMenuEditor
    extends BGUTabPanel
{
    public static final String TAB_ID = "webmenu";
    
    private BGWebService webService = null;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private WebMenuTreeEditor webMenuTreeEditor = new WebMenuTreeEditor( this );
    private WebMenuDefaultEditor webMenuDefaultEditor = new WebMenuDefaultEditor( this );
    private WebContractSearchConfig webContractSearchConfig = new WebContractSearchConfig(this);
    private WebLimitManageConfig webLimitManageConfig = new WebLimitManageConfig(this);

    public WebMenuEditor()
    {
        // The context targets the "admin" module and uses this package's name plus ".setup".
        super( new ClientContext( "admin", 0, 0, WebMenuEditor.class.getPackage().getName() + ".setup" ), TAB_ID, "Настройка Личного кабинета (web)");
    }

    @Override
    protected void jbInit() 
        throws Exception
    {
        // menu tree
        tabbedPane.add( webMenuTreeEditor, "Редактор web-меню" );

        // default params
        tabbedPane.add( webMenuDefaultEditor, "Редактор параметров по умолчанию" );
        
        // contract search config
        {
            tabbedPane.add( webContractSearchConfig, "Настройка поиска договоров" );
        }
        
        // limit manage config
        {
            tabbedPane.add( webLimitManageConfig, "Настройка управления лимитом" );
        }

        // Fires on every tab switch, so the newly shown tab reloads its data each time it is
        // opened.
        tabbedPane.addChangeListener( e -> performAction("refresh" ) );
        setLayout( new BorderLayout() );
        add( tabbedPane, BorderLayout.CENTER );
        
        // Loads data for the initially selected tab, since no change event has fired yet.
        performAction("refresh" );
    }

    /**
     * On the first call this fetches the port from the context; later calls reuse the cached
     * instance.
     */
    protected BGWebService getWebService() 
    {
        if( webService == null )
        {
            webService = getContext().getPort( BGWebService.class );
        }

        return webService;
    }

    @Override
    protected void initActions() 
    {
        // Each tab is cast to BGUPanel, so every component added to the tabbed pane must be a
        // BGUPanel or the forwarding fails.
        new BGActionRefresh( e -> ((BGUPanel)tabbedPane.getSelectedComponent()).performAction("refresh") );
        
        new BGActionNew( e -> ((BGUPanel)tabbedPane.getSelectedComponent()).performAction("new") );

        new BGActionEdit( e -> ((BGUPanel)tabbedPane.getSelectedComponent()).performAction("edit") );

        new BGActionDelete( e -> ((BGUPanel)tabbedPane.getSelectedComponent()).performAction("delete") );
    }
}
