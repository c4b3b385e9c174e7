/*
 * Hosts role administration as a horizontal split, with a role tree table on the left and a
 * RoleEditor on the right that stays hidden until opened. jbInit builds both panes and subscribes
 * to PermissionKitUpdateEvent. initActions registers refresh, new, edit and delete actions that
 * work on the tree's selected role. Editing, whether by action or by double-click, loads the full
 * role by id through roleService before it reaches the editor. roleService and roleTreeTablePanel
 * are protected so the editor can reach them.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.event.PermissionKitUpdateEvent;

public class RolePanel
    extends BGUPanel
    implements EventSubscriber<PermissionKitUpdateEvent>
{
    /**
     * Assigned only in getEditorPanel; the actions and the tree listener dereference it.
     */
    private RoleEditor roleEditor;

    protected RoleService roleService;

    protected RoleTreeTablePanel roleTreeTablePanel;

    /**
     * roleService must be set before jbInit, because the RoleEditor constructor loads role items
     * through it.
     */
    public RolePanel( RoleService roleService )
    {
        this.roleService = roleService;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // The tree pane is built before the editor, so roleTreeTablePanel exists when the editor
        // is created and later locks or unlocks the tree.
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder( JSplitPane.HORIZONTAL_SPLIT, getRoleTreeTablePanel(), getEditorPanel(), 500L );

        setLayout( new GridBagLayout() );
        add( splitPane, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        EventBus.subscribe( PermissionKitUpdateEvent.class, this ); // subscribe
    }

    @Override
    public void onEvent( PermissionKitUpdateEvent event )
    {
        performAction( "refresh" );
        // RoleEditor.onEvent ignores its argument, so null is passed. The editor is also
        // subscribed on its own, so it can receive the event both directly and through this call.
        roleEditor.onEvent( null );
    }

    private JPanel getRoleTreeTablePanel() throws BGException
    {
        // Built once; later calls return the same panel without adding a second mouse listener.
        if( roleTreeTablePanel == null )
        {
            roleTreeTablePanel = new RoleTreeTablePanel();

            roleTreeTablePanel.getTree().addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a left double-click opens the editor, and only when a role is selected.
                    if( e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton( e ) )
                    {
                        Optional<RoleItem> roleItemOptional = roleTreeTablePanel.getSelectedRole();
                        roleItemOptional.ifPresent( role -> {
                            try {
                                // The editor gets the role reloaded from the service, not the
                                // tree's RoleItem, so it sees current children, kits and menu.
                                roleEditor.openEditor( roleService.getByRoleId( role.getId() ) );
                            } catch( BGException ex ) {
                                ClientUtils.showErrorMessageDialog( ex );
                            }
                        });
                    }
                }
            });
        }

        return roleTreeTablePanel;
    }

    private JPanel getEditorPanel() {
        roleEditor = new RoleEditor( this );
        roleEditor.setVisible( false );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( roleEditor, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        return panel;
    }

    @Override
    protected void initActions()
    {
        // Reloads the tree from the service with the same flags that RoleEditor uses for its
        // candidate list.
        new BGActionRefresh( e -> roleTreeTablePanel.setRoles( roleService.getRoleItems( true, false ) ) );

        // Null makes the editor open blank and build a new Role.
        new BGActionNew( e -> roleEditor.openEditor( null ) );

        new BGActionEdit( e -> roleTreeTablePanel.getSelectedRole().ifPresent( role -> {
                    try
                    {
                        roleEditor.openEditor( roleService.getByRoleId( role.getId() ) );
                    }
                    catch( Exception ex )
                    {
                        ClientUtils.showErrorMessageDialog( ex );
                    }
                }
            )
        );

        // Asks for confirmation before deleting. The refresh after it runs even when deletion
        // failed, after the error dialog, so the tree always reflects the server.
        new BGActionDelete( e -> roleTreeTablePanel.getSelectedRole()
                        .ifPresent( role -> {
                            if( ClientUtils.confirmDelete( role.getTitle() ) ) {
                                try {
                                    roleService.deleteRoleById( role.getId() );
                                } catch( BGException ex ) {
                                    ClientUtils.showErrorMessageDialog( ex );
                                }

                                performAction( "refresh" );
                            }
                        } ) );
    }

}
