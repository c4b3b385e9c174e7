/*
 * Client tab for users and rights: a tabbed pane holding sub-panels for users, roles, role
 * permission kits, action grouping, extended actions, menus and monitoring. The refresh, new, edit
 * and delete actions forward their key to whichever sub-panel is selected, and switching tabs
 * triggers a refresh. The four panels that need roles share one RoleService port fetched lazily
 * from the client context.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import ru.seltevo.bgbilling.client.common.BGThrowingConsumer;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.common.client.AbstractBGUPanel;

public class AdminPanel extends BGUTabPanel
    implements AbstractTabPanel
{
    public AdminPanel()
    {
        // The context gets the key admin.bgsecure, both numeric arguments 0, and a resource bundle
        // name derived from this class.
        super(
            new ClientContext( "admin.bgsecure", 0, 0, ClientUtils.getRBName( AdminPanel.class ) ),
            TAB_ID,
                "Пользователи и права" );
    }

    /**
     * A compile-time constant, so using it in the super call above its declaration is legal.
     */
    public static final String TAB_ID = "userRight";

    /**
     * Null until getRoleService first runs.
     */
    private RoleService roleService = null;
    private JTabbedPane tabbedPane = new JTabbedPane();

    @Override
    protected void jbInit()
        throws Exception
    {
        setLayout( new GridBagLayout() );
        // One grid cell with weights 1.0 and BOTH fill, so the tabbed pane takes all the panel's
        // space minus 5-pixel insets.
        add(             tabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        // The first getRoleService call fetches the port; the later panels reuse the same
        // instance.
        tabbedPane.add( new UserManager(getRoleService()), "Пользователи" );
        tabbedPane.add( new RolePanel(getRoleService()), "Роли" );
        tabbedPane.add( new PermissionKitPanel( getRoleService() ), "Наборы ограничений ролей" );
        tabbedPane.add( new BGSActionGroupPanel(getRoleService()), "Группировка действий" );
        tabbedPane.add( new BGSActionExpressionPanel(), "Расширенные действия" );
        tabbedPane.add( new MenuManagerPanel(), "Меню" );
        tabbedPane.add( new UserRightMonitotingPanel(), "Мониторинг" );
        // Each tab change calls performAction with refresh, the key the refresh action in
        // initActions handles by forwarding to the newly selected panel.
        tabbedPane.addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e)
            {
                performAction( "refresh" );
            }

        });

        // Refreshes once after building, so the first tab shows data before any tab change
        // happens.
        performAction( "refresh" );
    }

    protected void initActions()
    {
        // Every action casts the selected tab to BGUPanel, so each panel added in jbInit must be a
        // BGUPanel or the action fails with ClassCastException.
        new AbstractBGUPanel.BGActionRefresh( new BGThrowingConsumer()
        {
            @Override public void acceptThrows( ActionEvent e )
            {
                ((BGUPanel)tabbedPane.getSelectedComponent()).performAction( "refresh" );
            }
        });
        new AbstractBGUPanel.BGActionNew( new BGThrowingConsumer()
        {
            @Override public void acceptThrows( ActionEvent e )
            {
                ((BGUPanel)tabbedPane.getSelectedComponent()).performAction( "new" );
            }
        });
        new AbstractBGUPanel.BGActionEdit( new BGThrowingConsumer()
        {
            @Override public void acceptThrows( ActionEvent e )
            {
                ((BGUPanel)tabbedPane.getSelectedComponent()).performAction( "edit" );
            }
        });
        new AbstractBGUPanel.BGActionDelete( new BGThrowingConsumer()
        {
            @Override public void acceptThrows( ActionEvent e )
            {
                ((BGUPanel)tabbedPane.getSelectedComponent()).performAction( "delete" );
            }
        });
    }

    /**
     * Caches the port on first use so all panels share one RoleService instance.
     */
    private RoleService getRoleService()
    {
        if( roleService == null )
        {
            roleService = getContext().getPort( RoleService.class );
        }
        return roleService;
    }
}
