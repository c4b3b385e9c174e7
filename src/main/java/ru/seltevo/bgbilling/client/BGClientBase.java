/*
 * Main client window: jbInit builds the menu bar, tool bar, tab pane and status line, and init1
 * prepares fonts, plugins and the server list before login. init2 starts the server-command
 * polling thread once login is done. Login runs in steps: auth saves the tabs of the server being
 * left, subclasses do the rest, and auth5 applies the server's menu and tool bar and runs plugin
 * start points. Menu items and tool bar buttons share one ActionMap keyed by className. The single
 * instance is kept in a static field, which the static close methods read.
 */
package ru.seltevo.bgbilling.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.BGFrame;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.ServerCommandWorker;
import seltevo.billing.module.common.ShellTaskExecuter;
import seltevo.billing.module.common.ToolBarControlInterface;
import seltevo.billing.module.common.Updater;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.about.client.AboutDialog;
import ru.seltevo.bgbilling.client.common.BGClientHistoryResultPopup;
import ru.seltevo.bgbilling.client.common.BGClientOpenedResultPopup;
import ru.seltevo.bgbilling.client.common.BGMenuBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGToolBar;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.ClosedTabs;
import ru.seltevo.bgbilling.client.event.UpdateMenuTolbarEvent;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStart;
import ru.seltevo.bgbilling.kernel.util.ipcalc.client.IPCalculator;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Главное окно клиента: строка меню и панель инструментов, присланные сервером при входе,
 * вкладки (ContractTabbedPane) и строка состояния; вход на сервер и переключение серверов
 * (наследники показывают диалог входа), опрос сервера на команды и задачи.
 */
public abstract class BGClientBase
    extends BGFrame
    implements ToolBarControlInterface, EventSubscriber<UpdateMenuTolbarEvent>
{
    /** Период опроса сервера на команды (ServerCommandWorker), мс. */
    private static final long COMMAND_PERIOD = 5000;

    /**
     * Set by the constructor, so getFrame and the static close methods only see a window once one
     * has been built; a later instance replaces it.
     */
    private static BGClientBase frame = null;

    /**
     * Set in init1 and read by auth, switchServer, onEvent, the command thread and close, so those
     * need init1 to have run first.
     */
    protected DBInfoManager dbInfoManager;

    private final BGMenuBar menuBar = new BGMenuBar();
    private final BGToolBar toolBar = new BGToolBar();
    private ContractTabbedPane tabbedPane;
    private final JLabel statusLabel = new JLabel( " " );
    /**
     * Filled by initFonts before any user font is put into UIManager, so it keeps the
     * look-and-feel font even for keys the user overrides.
     */
    private final Map<String, FontUIResource> defaultUIFontMap = new HashMap<>();
    /**
     * Created only when init1 is asked to show it and disposed by init2, so it stays open from
     * preparation until login finishes.
     */
    private AboutDialog splash = null;

    public BGClientBase()
    {
        frame = this;
    }

    /**
     * Главное окно клиента (null до его создания).
     */
    public static BGClientBase getFrame()
    {
        return frame;
    }

    public ContractTabbedPane getTabbedPane()
    {
        return tabbedPane;
    }

    /**
     * Шрифты оформления до применения шрифтов пользователя.
     */
    public Map<String, FontUIResource> getDefaultUIFontMap()
    {
        return defaultUIFontMap;
    }

    /**
     * init1 calls this, so each subclass chooses fitToScreen by calling jbInit(boolean) itself.
     */
    protected abstract void jbInit()
        throws Exception;

    /**
     * Строит окно; fitToScreen - на весь экран (запуск из программы запуска), иначе по центру.
     */
    protected void jbInit( boolean fitToScreen )
        throws Exception
    {
        setTitle( "BGBillingClient" );
        // Closing the window goes through close(), which may ask for confirmation and flushes the
        // server manager before exiting; a plain exit-on-close would skip both.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                close();
            }
        } );

        // The tab pane exists only after this line, so getTabbedPane returns null before jbInit,
        // and auth checks for that.
        tabbedPane = new ContractTabbedPane();
        toolBar.setFloatable( false );
        statusLabel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) ) );

        // действия главного окна, на которые ссылаются пункты меню и кнопки (className)
        menuBar.getActionMap().put( "closedTabs", newAction( e -> ClosedTabs.getInstance().showClosedTabsDialog() ) );
        // setToolData looks up a button's className here first, so a tool bar button named
        // "lastClosedTab" or "refresh" runs the same lambda as the menu item.
        menuBar.getActionMap().put( "lastClosedTab", newAction( e -> ClosedTabs.getInstance().openLastClosedTab() ) );
        menuBar.getActionMap().put( "ipCalculator", newAction( e -> IPCalculator.newInstance().setVisible( true ) ) );
        menuBar.getActionMap().put( "openedContracts", newAction( e -> {
            BGClientOpenedResultPopup popup = new BGClientOpenedResultPopup( ClientContext.getKernelContext() );
            popup.doLoad();
            // The popup opens at a fixed offset of 20 by 20 from the tab pane's corner.
            popup.show( tabbedPane, 20, 20 );
        } ) );
        menuBar.getActionMap().put( "contractHistory", newAction( e -> {
            BGClientHistoryResultPopup popup = new BGClientHistoryResultPopup( ClientContext.getKernelContext() );
            popup.applyFilter( null );
            popup.show( tabbedPane, 20, 20 );
        } ) );
        // команды панели инструментов выбранной вкладке: BGUPanel - действие new/edit/delete/refresh, BGPanel - команда
        for( String[] command : new String[][] { { "newItem", "new" }, { "editItem", "edit" }, { "deleteItem", "delete" }, { "refresh", "refresh" } } )
            menuBar.getActionMap().put( command[0], newAction( e -> {
                // The selected tab is read when the action fires, so one button acts on whichever
                // tab is current, and a tab of any other type is ignored. A BGUPanel gets the
                // short name (for example "edit"); a BGPanel gets the long name ("editItem"),
                // which its actionPerformed maps to editItem().
                Component tab = tabbedPane.getSelectedTab();
                if( tab instanceof BGUPanel )
                    ((BGUPanel)tab).performAction( command[1] );
                else if( tab instanceof BGPanel )
                    ((BGPanel)tab).actionPerformed( new ActionEvent( tab, ActionEvent.ACTION_PERFORMED, command[0] ) );
            } ) );
        setJMenuBar( menuBar );
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( toolBar, BorderLayout.NORTH );
        getContentPane().add( tabbedPane, BorderLayout.CENTER );
        getContentPane().add( statusLabel, BorderLayout.SOUTH );

        // The size is set before placement, so the window is centred as a 1024 by 768 frame.
        setSize( new Dimension( 1024, 768 ) );
        if( fitToScreen )
            fitWindowToScreen();
        else
            moveWindowToCenterScreen();
    }

    /**
     * Wraps a lambda as an Action with no name or icon, so it can sit in the ActionMap and be
     * passed to JToolBar.add.
     */
    private static Action newAction( ActionListener listener )
    {
        return new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                listener.actionPerformed( e );
            }
        };
    }

    /**
     * Подготовка клиента до входа: обработчик ошибок, шрифты, плагины, серверы, окно.
     */
    protected void init1( boolean showAbout )
    {
        // The handler is installed first so later steps report through it. setup must be read
        // before initFonts uses it. A plugin failure is shown but startup goes on, and a jbInit
        // failure is only printed; the window is still shown.
        BGClientInit.init_UncaughtExceptionHandler();
        setup = ClientSetup.getInstance();
        initFonts();

        try
        {
            BGPluginManagerClient.init();
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
        dbInfoManager = DBInfoManager.getManager();

        try
        {
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        // Subscribed after jbInit, so an incoming event finds the menu and tool bar already built.
        EventBus.subscribe( UpdateMenuTolbarEvent.class, this );
        setVisible( true );

        if( setup.getBoolean( "shared.client.distribution", false ) )
        {
            try
            {
                Updater.addInstanceFile();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        if( showAbout )
            splash = new AboutDialog( false );
    }

    /**
     * Запоминает шрифты оформления и применяет шрифты пользователя (client.ui.fonts: [{key, name, style, size}]).
     */
    private void initFonts()
    {
        // The snapshot is taken before the UIManager.put calls below overwrite entries.
        for( Object key : UIManager.getDefaults().keySet() )
        {
            Object value = UIManager.get( key );
            if( value instanceof FontUIResource )
                defaultUIFontMap.put( String.valueOf( key ), (FontUIResource)value );
        }
        try
        {
            // A missing setting gives "[]", so nothing is overridden. Example:
            // {"key":"Label.font","name":"Dialog","style":1,"size":14} installs bold 14-point
            // Dialog under Label.font, using java.awt.Font style values. A bad entry stops the
            // loop there, and the entries before it stay applied.
            JSONArray fonts = new JSONArray( setup.get( "client.ui.fonts", "[]" ) );
            for( int i = 0; i < fonts.length(); i++ )
            {
                JSONObject font = fonts.getJSONObject( i );
                UIManager.put( font.getString( "key" ), new FontUIResource( font.getString( "name" ), font.getInt( "style" ), font.getInt( "size" ) ) );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Работа после входа: опрос сервера на команды и задачи, обновление модулей клиента с сервера.
     */
    protected void init2()
    {
        // Login is finished here, so the splash opened by init1 is closed and its reference
        // cleared.
        if( splash != null )
        {
            splash.dispose();
            splash = null;
        }
        // The thread sleeps before each poll, so the first command check comes COMMAND_PERIOD (5
        // s) after init2. An interrupt ends the loop.
        Thread commands = new Thread( () -> {
            while( true )
            {
                try
                {
                    Thread.sleep( COMMAND_PERIOD );
                    ServerCommandWorker.doCommands( this, dbInfoManager );
                }
                catch( InterruptedException e )
                {
                    return;
                }
            }
        }, "ServerCommandWorker" );
        // As a daemon, the thread does not keep the JVM running.
        commands.setDaemon( true );
        commands.start();
        new ShellTaskExecuter();
        Updater.performUpdate( false );
    }

    /**
     * Общая часть входа на сервер dbInfo: вкладки активного сервера сохраняются до переключения.
     */
    public DBInfo auth( DBInfo dbInfo )
    {
        // Saves the tabs of the server being left, so loadTabs can restore them on a later switch
        // back. This is skipped when no server is active or before jbInit has made the tab pane.
        // Always returns null.
        DBInfo active = dbInfoManager.getActiveDBInfo();
        if( active != null && tabbedPane != null )
            dbInfoManager.saveTabs( active );
        return null;
    }

    /**
     * Завершение входа: меню и панель инструментов сервера, точки запуска плагинов. null - вход закончен.
     */
    protected DBInfo auth5( DBInfo dbInfo )
    {
        // The menu and tool bar are replaced before plugin onStart hooks run, so the plugins see
        // the new server's bars. The null return marks login as done.
        setBarData( dbInfo );
        for( OnStart p : BGPluginManagerClient.getManager().getInvokeables( OnStart.class, false ) )
            p.onStart();
        return null;
    }

    /**
     * Переключение на уже авторизованный сервер; наследник добавляет точки остановки и запуска плагинов.
     */
    public void switchServer( DBInfo dbInfo )
    {
        // The active server changes first, so later auth, onEvent and command polls use the new
        // server.
        dbInfoManager.setActiveDBInfo( dbInfo );
        addjustFrame( dbInfoManager, dbInfo );
    }

    /**
     * Окно под сервер dbInfo: его вкладки, меню и панель инструментов.
     */
    protected void addjustFrame( DBInfoManager manager, DBInfo dbInfo )
    {
        // The new server's tabs are loaded before its menu and tool bar replace the old ones.
        manager.loadTabs( dbInfo );
        setBarData( dbInfo );
    }

    /**
     * Меню, панель инструментов и строка состояния по данным сервера dbInfo.
     */
    protected void setBarData( DBInfo dbInfo )
    {
        menuBar.setData( dbInfo.getMenuBarNode() );
        setToolData( dbInfo.getToolBarNode() );
        // Example: title Main, URL srv:8080, user admin and a blank firm give "Main (srv:8080),
        // admin". A blank user or firm is left out together with its comma.
        statusLabel.setText( dbInfo.getDbServerTitle() + " (" + dbInfo.getDbServerURL() + ")"
            + (Utils.notBlankString( dbInfo.getUser() ) ? ", " + dbInfo.getUser() : "")
            + (Utils.notBlankString( dbInfo.getFirmTitle() ) ? ", " + dbInfo.getFirmTitle() : "") );
        // The menu is revalidated because setData replaced its items.
        menuBar.revalidate();
        repaint();
    }

    /**
     * Панель инструментов: &lt;toolBar&gt;&lt;button className icon title keyStroke/&gt;&lt;separator/&gt;...;
     * кнопка выполняет то же, что пункт меню с этим className.
     */
    @Override
    public void setToolData( Node toolNode )
    {
        // Each call rebuilds the tool bar from scratch; a null node leaves it empty.
        toolBar.removeAll();
        if( toolNode != null )
        {
            // Only separator and button elements are used; any other element is skipped.
            for( Element item : XMLUtils.elements( toolNode.getChildNodes() ) )
            {
                if( "separator".equals( item.getNodeName() ) )
                {
                    toolBar.addSeparator();
                }
                else if( "button".equals( item.getNodeName() ) )
                {
                    Icon icon = ClientUtils.getIcon( item.getAttribute( "icon" ) );
                    // If the className is found in the ActionMap, that action is reused; otherwise
                    // a MenuAction is built from the attributes, with the title as both name and
                    // description. KeyStroke.getKeyStroke returns null for an empty or unparsable
                    // keyStroke.
                    Action action = menuBar.getActionMap().get( item.getAttribute( "className" ) );
                    if( action == null )
                        action = menuBar.new MenuAction( item.getAttribute( "className" ), item.getAttribute( "title" ),
                            item.getAttribute( "title" ), KeyStroke.getKeyStroke( item.getAttribute( "keyStroke" ) ),
                            icon, Utils.parseInt( item.getAttribute( "mid" ) ) );
                    // The tooltip and icon come from the element's attributes, because actions
                    // taken from the ActionMap carry neither.
                    JButton button = toolBar.add( action );
                    button.setToolTipText( item.getAttribute( "title" ) );
                    if( icon != null )
                    {
                        button.setIcon( icon );
                        // A button with an icon shows the icon alone, without the action's text.
                        button.setHideActionText( true );
                    }
                }
            }
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * Адрес электронной почты пользователя на сервере (для отчетов и писем).
     */
    protected void loadUserEmail( DBInfo dbInfo )
    {
        try
        {
            // A failure is only printed, and the stored email is left unchanged.
            dbInfo.setDbServerEmail( ClientContext.getKernelContext().getPort( UserService.class ).getCurrentUserEmail() );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Меню или панель инструментов изменились на сервере: они перечитываются.
     */
    @Override
    public void onEvent( UpdateMenuTolbarEvent event )
    {
        // The active server's bar data is reloaded, and only a true result triggers a rebuild.
        // invokeLater moves that rebuild onto the Swing event thread.
        DBInfo active = dbInfoManager.getActiveDBInfo();
        if( active != null && dbInfoManager.setMenuToolBarData( active ) )
            SwingUtilities.invokeLater( () -> setBarData( active ) );
    }

    public static void close()
    {
        close( false );
    }

    /**
     * Выход из клиента (с вопросом, если не noAsk); настройки пользователя сохраняются.
     */
    public static void close( boolean noAsk )
    {
        // Asks only while a frame exists and is showing. Any answer other than Yes, including
        // closing the dialog, cancels. With noAsk, or with a hidden frame, the client exits at
        // once.
        if( !noAsk && frame != null && frame.isShowing()
            && JOptionPane.showConfirmDialog( frame, "Выйти из программы?", "Выход", JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
            return;
        // Settings are flushed before System.exit, which also ends the command polling thread.
        if( frame != null && frame.dbInfoManager != null )
            frame.dbInfoManager.flush();
        System.exit( 0 );
    }
}
