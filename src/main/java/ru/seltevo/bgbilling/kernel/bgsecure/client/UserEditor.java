/*
 * Edits one User in place and reports how it was closed. setUser loads every field, clears the
 * password, resets the last command and shows the panel. OK copies the fields back into that same
 * User object, sends it to UserService.updateUser and hides the panel, while CANCEL only hides it.
 * REFRESH reloads the user from the server. setRoleItems can run before or after setUser, because
 * each one reselects the user's role.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

/**
 * Editor of a staff user under the user list: login, name, e-mail, description, password, status, role and
 * personal config. "ok" saves through UserService and hides the editor, "cancel" hides it; the command that
 * closed it is kept for the list.
 */
public class UserEditor
    extends BGUPanel
{
    private JTextField login = new JTextField();
    private JTextField name = new JTextField();
    private JTextField email = new JTextField();
    private JTextField description = new JTextField();
    private JPasswordField password = new JPasswordField();
    private JCheckBox needChangePassword = new JCheckBox( "Сменить пароль при входе" );
    private JCheckBox disableSavePassword = new JCheckBox( "Запретить сохранять пароль" );
    private BGUComboBox<IdTitle> status = new BGUComboBox<>();
    private BGUComboBox<IdTitle> role = new BGUComboBox<>();
    private JTextArea config = new JTextArea( 4, 20 );

    /**
     * getData writes into this object itself, not into a copy.
     */
    private User user;
    /**
     * Reset to null by setUser and set by close, so a null value means the editor has not been
     * closed since the last user was loaded.
     */
    private String lastActionCommand;

    public UserEditor( ClientContext context )
    {
        super( context );
        // The two statuses are fixed here, before any setUser call needs to select one of them.
        List<IdTitle> statuses = new ArrayList<>();
        statuses.add( new IdTitle( User.STATUS_ENABLE, "Работает" ) );
        statuses.add( new IdTitle( User.STATUS_DISABLE, "Заблокирован" ) );
        status.setData( statuses );
    }

    @Override
    protected void jbInit()
    {
        setLayout( new GridBagLayout() );
        // Titles and fields are paired by index, one row each (rows 0 to 6). The checkboxes, the
        // config label, the config text and the buttons take rows 7 to 11, so a new field must go
        // into both arrays and push those rows down.
        String[] titles = { "Логин", "Полное имя", "E-mail", "Описание", "Пароль", "Статус", "Роль" };
        java.awt.Component[] fields = { login, name, email, description, password, status, role };
        for( int i = 0; i < titles.length; i++ )
        {
            add( new JLabel( titles[i] ), new GridBagConstraints( 0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 3, 5, 0, 5 ), 0, 0 ) );
            add( fields[i], new GridBagConstraints( 1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 3, 0, 0, 5 ), 0, 0 ) );
        }
        add( needChangePassword, new GridBagConstraints( 1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 3, 0, 0, 5 ), 0, 0 ) );
        add( disableSavePassword, new GridBagConstraints( 1, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 3, 0, 0, 5 ), 0, 0 ) );
        add( new JLabel( "Конфигурация" ), new GridBagConstraints( 0, 9, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 3, 5, 0, 5 ), 0, 0 ) );
        add( new JScrollPane( config ), new GridBagConstraints( 0, 10, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 5, 0, 5 ), 0, 0 ) );

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        // Both buttons go through performAction, so a failed save is reported by its error
        // handling.
        okCancel.getButtonOk().addActionListener( e -> performAction( OK ) );
        okCancel.getButton( CANCEL ).addActionListener( e -> performAction( CANCEL ) );
        add( okCancel, new GridBagConstraints( 0, 11, 2, 1, 1, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
    }

    /**
     * "refresh" reloads the user being edited from the server; "ok" saves it; "cancel" drops the changes.
     */
    @Override
    public boolean performAction( String action )
    {
        try
        {
            switch( action )
            {
                case REFRESH:
                    // Only a user with a positive id can be reloaded; for any other user REFRESH
                    // does nothing and still returns true.
                    if( user != null && user.getId() > 0 )
                    {
                        setUser( getContext().getWebService( UserService.class ).getUser( user.getId() ) );
                    }
                    return true;
                case OK:
                    // If updateUser throws, close is never reached: the error dialog is shown,
                    // false is returned and the editor stays open with its input.
                    getContext().getWebService( UserService.class ).updateUser( getData(), new ArrayList<>() );
                    close( OK );
                    return true;
                case CANCEL:
                    close( CANCEL );
                    return true;
                default:
                    return super.performAction( action );
            }
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
            return false;
        }
    }

    private void close( String command )
    {
        lastActionCommand = command;
        setVisible( false );
    }

    /**
     * setUser must have been called first, because the fields are written into the stored user.
     */
    private User getData()
    {
        user.setLogin( login.getText().trim() );
        user.setName( name.getText().trim() );
        user.setEmail( email.getText().trim() );
        user.setDescription( description.getText().trim() );
        // An empty password field leaves the user's password untouched; any text typed in is set
        // as the new plain-text password.
        if( password.getPassword().length > 0 )
        {
            user.setPasswordPlainText( new String( password.getPassword() ) );
        }
        user.setNeedChangePassword( needChangePassword.isSelected() );
        user.setDisableSavePassword( disableSavePassword.isSelected() );
        // With no status chosen, the user is saved as enabled; with no role chosen, the role is
        // -1, the same id as the "not set" entry.
        user.setStatus( status.getSelectedItem() != null ? status.getSelectedItem().getId() : User.STATUS_ENABLE );
        user.setRoleId( role.getSelectedItem() != null ? role.getSelectedItem().getId() : -1 );
        user.setConfig( config.getText() );
        return user;
    }

    public void setUser( User user )
    {
        this.user = user;
        lastActionCommand = null;
        login.setText( user.getLogin() );
        name.setText( user.getName() );
        email.setText( user.getEmail() );
        description.setText( user.getDescription() );
        // The password field is always cleared, so a stored password is never shown in it.
        password.setText( "" );
        needChangePassword.setSelected( user.isNeedChangePassword() );
        disableSavePassword.setSelected( user.isDisableSavePassword() );
        status.setSelectedItem( user.getStatus() );
        role.setSelectedItem( user.getRoleId() );
        config.setText( user.getConfig() );
        setVisible( true );
    }

    /**
     * The roles to choose from; -1 stands for no role.
     */
    public void setRoleItems( List<RoleItem> roleItems )
    {
        List<IdTitle> items = new ArrayList<>();
        // The -1 entry is always first and stands for "no role", matching the value getData saves
        // when nothing is chosen.
        items.add( new IdTitle( -1, "<не установлена>" ) );
        items.addAll( roleItems );
        role.setData( items );
        // Reselects the user's role when the list arrives after setUser, since replacing the combo
        // data drops the earlier choice.
        if( user != null )
        {
            role.setSelectedItem( user.getRoleId() );
        }
    }

    public String getLastActionCommand()
    {
        return lastActionCommand;
    }
}
