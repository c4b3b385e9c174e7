/*
 * Edits one role's title, permission kits, included child roles and menu inside a bordered panel
 * owned by RolePanel. openEditor fills the fields from a Role, or blanks them when given null, and
 * disables the parent's role tree. save validates the input, rebuilds currentRole from the
 * selections and sends it through the parent's roleService. It then hides the editor, re-enables
 * the tree, refreshes the parent and publishes a RoleUpdateEvent. The cached roleItems and
 * permissionKits lists feed the selection widgets, and save maps the selected ids back through
 * them. A PermissionKitUpdateEvent reloads both lists and reopens currentRole.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.event.PermissionKitUpdateEvent;
import ru.seltevo.bgbilling.kernel.module.common.event.RoleUpdateEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

public class RoleEditor
    extends JPanel
    implements EventSubscriber<PermissionKitUpdateEvent>
{
    /**
     * Supplies the client context, roleService and role tree; the editor reads its protected
     * fields directly, so it only works inside a RolePanel.
     */
    private RolePanel parentPanel;

    private JTextField title = new JTextField();
    private BGControlPanelListSelect listIncludedRoles = new BGControlPanelListSelect();
    private BGControlPanelListSelect listPermissionKit = new BGControlPanelListSelect();
    private MenuPanel userMenuPanel;

    /**
     * Filled by reloadAllRoles and reloadPermissionKit. save keeps only those selected ids that
     * still appear in these lists.
     */
    private List<RoleItem> roleItems;
    private List<IdTitle> permissionKits;

    /**
     * Null only before the first openEditor call, which then opens a blank editor when onEvent
     * replays it. After that it is always a Role that save mutates in place.
     */
    private Role currentRole = null;

    private JTabbedPane tabbedPanel = new JTabbedPane();

    protected RoleEditor( RolePanel rolePanel )
    {
        parentPanel = rolePanel;
        userMenuPanel = new MenuPanel( parentPanel.getContext() );
        init();
        EventBus.subscribe( PermissionKitUpdateEvent.class, this ); // subscribe
    }

    @Override
    public void onEvent( PermissionKitUpdateEvent event )
    {
        reloadAllRoles();
        reloadPermissionKit();
        openEditor( currentRole );
    }

    private void init()
    {
        setLayout( new GridBagLayout() );

        BGSwingUtilites.wrapBorder( this, "Редактирование роли" );

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        okCancel.getButtonOk().addActionListener( e -> save() );
        // Cancel leaves currentRole as it is and only hides the editor and unlocks the tree that
        // openEditor locked.
        okCancel.getButton( "cancel" ).addActionListener( e -> {
            setVisible( false );
            // include tree
            parentPanel.roleTreeTablePanel.getTree().setEnabled( true );
        } );

        tabbedPanel.add( initPermissionKitPanel(), "Наборы ограничений" );
        tabbedPanel.add( initIncludedRolesPanel(), "Включает в себя роли" );
        tabbedPanel.add( userMenuPanel, "Меню" );

        add( new JLabel( "Название роли" ), new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets( 0, 3, 0, 0 ), 0, 0 ) );
        add( title, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets( 3, 3, 0, 0 ), 0, 0 ) );
        add( tabbedPanel, new GridBagConstraints( 0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets( 3, 3, 0, 0 ), 0, 0 ) );

        add( okCancel, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
                        GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 5 ), 0, 0 ) );

        userMenuPanel.setData();
    }

    private JPanel initIncludedRolesPanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        // Loading here fills the list before the first openEditor call.
        reloadAllRoles();
        panel.add( listIncludedRoles, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return panel;
    }

    private JPanel initPermissionKitPanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        reloadPermissionKit();
        panel.add( listPermissionKit, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return panel;
    }

    private void reloadPermissionKit()
    {
        try {
            permissionKits = parentPanel.getContext().getPort(RoleService.class).getKitItems();
            ClientUtils.buildList( listPermissionKit.getList(), permissionKits );
        } catch( BGException ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void reloadAllRoles()
    {
        try {
            roleItems = parentPanel.roleService.getRoleItems( true, false );
            ClientUtils.buildList( listIncludedRoles.getList(), roleItems );
        } catch( BGException ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    protected void openEditor( Role role )
    {
        setVisible( true );
        parentPanel.roleTreeTablePanel.getTree().setEnabled( false );

        // Reloaded on every open because the else branch below removes the edited role from
        // roleItems; without the reload that role would stay missing when another role is opened.
        reloadAllRoles();

        currentRole = role;
        if( currentRole == null ) {
            currentRole = new Role();
        }

        // Tests the argument rather than currentRole, so a null argument always opens a new, blank
        // role.
        if( role == null ) {
            title.setText( "" );
            listIncludedRoles.setListValues( "" );
            listPermissionKit.setListValues( "" );
            userMenuPanel.setSelected( 0 );
        } else {
            // The edited role is dropped from its own candidate list, so it cannot be chosen as
            // its own child, and save's id filter cannot pick it up either.
            roleItems.removeIf( r -> r.getId() == role.getId() );
            ClientUtils.buildList( listIncludedRoles.getList(), roleItems );

            title.setText( role.getTitle() );
            // The children's ids are turned into the string form that setListValues expects, which
            // marks them as selected.
            listIncludedRoles.setListValues( Utils.toString( role.getChildren().stream().mapToInt( Id::getId ).boxed().collect( Collectors
                            .toList() ) ) );

            listPermissionKit.setListValues( Utils.toString(
                role.getPermissionKits().stream().mapToInt( Id::getId ).boxed().collect(Collectors.toList())
            ) );

            userMenuPanel.setSelected( role.getMenuId() );
        }

        // Each open starts on the permission-kit tab.
        tabbedPanel.setSelectedIndex( 0 );
    }

    protected void save()
    {
        if( Utils.isBlankString( title.getText() ) ) {
            ClientUtils.showErrorMessageDialog( "Укажите название для роли!" );
            return;
        }

        // At least one kit is required. Like an empty title, a missing kit stops the save before
        // currentRole is changed.
        final List<Integer> selectedPermissionKit = Utils.toIntegerList( listPermissionKit.getListValues() );
        if( Utils.isEmptyCollection( selectedPermissionKit ) ) {
            ClientUtils.showErrorMessageDialog( "Роль должна содержать как минимум один набор ограничений" );
            return;
        }

        // update current role
        currentRole.setTitle( title.getText() );

        List<Integer> selectedIncludedRoles = Utils.toIntegerList( listIncludedRoles.getListValues() );
        // Selected ids are mapped back to roleItems entries, so the child roles keep their titles
        // and any children used by the checks below.
        List<RoleItem> selectedRoles = roleItems.stream().filter( role -> selectedIncludedRoles.contains( role.getId() ) ).collect(
                        Collectors.toList() );

        RoleItem currentRoleItem = new RoleItem( currentRole.getId(), currentRole.getTitle() );
        // The cycle and duplication checks run only when currentRole has a positive id; for any
        // other id the selection is saved without them.
        if( currentRole.getId() > 0 ) {
            if( !checkIncluded( selectedRoles ) ) {
                return;
            } else {
                // A true result means a conflict was already shown to the user, so the save stops.
                if( checkAlreadyIncluded( currentRoleItem, selectedRoles ) ) {
                    return;
                }
            }
        }

        List<Role> childRoles = selectedRoles.stream().map( ri -> new Role( ri.getId(), ri.getTitle() ) ).collect( Collectors
                        .toList() );
        currentRole.setChildren( childRoles );

        currentRole.setMenuId( userMenuPanel.getSelectedId() );

        // Kits are rebuilt as PermissionKit objects from the cached id and title pairs of the
        // selected ids.
        currentRole.setPermissionKits(
            permissionKits.stream()
                .filter((kit) -> selectedPermissionKit.contains(kit.getId()))
                .map((k) -> new PermissionKit(k.getId(),k.getTitle()))
                .toList()
        );

        // On failure the editor stays open with the user's input, so they can retry.
        try {
            parentPanel.roleService.updateRole( currentRole );
        } catch( BGException ex ) {
            ClientUtils.showErrorMessageDialog( ex );
            return;
        }
        setVisible( false );
        parentPanel.roleTreeTablePanel.getTree().setEnabled( true );
        parentPanel.performAction( "refresh" );

        // Published after the refresh, so listeners see the role as it was just saved.
        EventBus.publish(new RoleUpdateEvent( currentRole.getId(), 0 ));
    }

    /**
     * Walks the descendants of each selected role depth first and returns false at the first one
     * whose id equals currentRole's, because adding that role would create a loop. Example:
     * currentRole id 5; selected B has child C, and C has child 5. C holds no 5 directly, so the
     * walk recurses into C's children, finds 5, and reports C as the parent. An empty selection
     * returns true.
     */
    private boolean checkIncluded( List<RoleItem> included )
    {
        for( RoleItem includedRole : included ) {
            List<RoleItem> childRoles = includedRole.getChildren();
            if( Utils.isEmptyCollection( childRoles ) ) {
                continue;
            }
            List<Integer> ids = childRoles.stream().mapToInt( Id::getId ).boxed().collect( Collectors.toList() );
            if( ids.contains( currentRole.getId() ) ) {
                ClientUtils.showErrorMessageDialog(
                                "Нельзя в текущую роль добавить роль \"" + includedRole.getTitle() + "\", т.к. текущая роль является дочерней для неё" );
                return false;
            } else if( !checkIncluded( childRoles ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each child of role, rebuilt as a new RoleItem from its id and title, compares that
     * item's children with the selected roles. It reports the first match and returns true, then
     * recurses into the child. Example: a selected role with id 9 found among a child's children
     * gives the message naming that child. It returns false when role has no children or nothing
     * matches.
     */
    private boolean checkAlreadyIncluded( RoleItem role, List<RoleItem> selectedRoles )
    {
        List<RoleItem> childsOfRole = role.getChildren().stream().map( (a) -> new RoleItem( a.getId(), a.getTitle() ) ).collect( Collectors
            .toList() );
        if( Utils.isEmptyCollection( childsOfRole ) ) {
            return false;
        }

        for( RoleItem childRole : childsOfRole ) {
            List<RoleItem> innerOfChildRoles = childRole.getChildren();

            for( RoleItem innerOfChildRole : innerOfChildRoles ) {
                for( RoleItem selectedRole : selectedRoles ) {
                    if( innerOfChildRole.getId() == selectedRole.getId() ) {
                        ClientUtils.showErrorMessageDialog(
                                        "Роль \"" + selectedRole.getTitle() + "\" уже содержится в роли \"" + childRole.getTitle() + "\"" );
                        return true;
                    }
                }
            }

            boolean checkResult = checkAlreadyIncluded( childRole, selectedRoles );
            if( checkResult ) {
                return true;
            }
        }

        return false;
    }
}
