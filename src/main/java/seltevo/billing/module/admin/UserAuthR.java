/*
 * Modal login dialog that shows a server's title and URL read-only and collects a login and
 * password into a DBInfo supplied by the caller. The caller passes the DBInfo through setDbInfo,
 * may call setData to prefill the credentials from it, then shows the dialog; setVisible blocks
 * until OK or Cancel disposes it. OK validates the fields in performConnect2, writes them into
 * that same DBInfo and sets result to "ok". Cancel sets "cancel" and leaves the DBInfo untouched.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class UserAuthR extends BGDialog {
    
    private BGTextField serverTitle = new BGTextField();
    private BGTextField serverURL = new BGTextField();
    private BGTextField userLogin = new BGTextField();
    private JPasswordField userPswd = new JPasswordField();
    private BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();
    
    /**
     * Holds the very object the caller passed to setDbInfo, so the caller sees the entered
     * credentials through its own reference; it stays null until setDbInfo is called.
     */
    private DBInfo dbInfo = null;
    
    public UserAuthR() {
        try {
            // A failure while building the layout is only printed, and pack still runs on whatever
            // was built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        pack();
        moveWindowToCenterScreen();
    }
    
    public DBInfo getDbInfo() {
        return dbInfo;
    }
    
    /**
     * Fills only the two read-only server fields; a null info clears the stored reference but
     * leaves the field text as it was.
     */
    public void setDbInfo(DBInfo info) {
        dbInfo = info;
        if (dbInfo != null) {
            serverTitle.setText(info.getDbServerTitle());
            serverURL.setText(info.getDbServerURL());
        }
    }
    
    /**
     * Prefills login and password from the stored DBInfo; it has no effect until setDbInfo has
     * supplied a non-null one, so that call must come first.
     */
    @Override
	public void setData() {
        if (dbInfo != null) {
            userLogin.setText(dbInfo.getDbServerLogin());
            userPswd.setText(dbInfo.getDbServerPassword());
        }
    }
    
    private void jbInit() throws Exception {
        
    	this.getContentPane().setLayout(new GridBagLayout());
        // The window's close control does not dispose the dialog on its own; the OK and Cancel
        // branches below are where result is set and the dialog disposed.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so the caller's setVisible(true) blocks until one of the buttons disposes the
        // dialog.
        this.setModal(true);
        this.setResizable(false);
        this.setTitle("Авторизация");
        // Focus moves to the login field once the window is shown, when a focus request inside it
        // can succeed.
        this.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                this_windowOpened(e);
            }
        });
        
        okCancelPanel.addActionListener(e -> okCancelPanelActionPerformed(e));

        this.getContentPane().add(
        		getConnectPanel(),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 10, 0, 10), 0, 0));
        this.getContentPane().add(
        		okCancelPanel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 10, 10, 10), 0, 0));
        
        // Enter in any field presses OK, which goes through the same validation as a click.
        this.getRootPane().setDefaultButton(okCancelPanel.getButtonOk());
    }
    
    private void okCancelPanelActionPerformed(ActionEvent actionEvent) {
        // A failed validation keeps the dialog open with result unchanged, so the user can correct
        // the fields.
        if (BGButtonPanel.OK.getActionCommand().equals(actionEvent.getActionCommand())) {
            if (performConnect2()) {
                result = "ok";
                this.setVisible(false);
                this.dispose();
            }
        } else if (BGButtonPanel.CANCEL.getActionCommand().equals(actionEvent.getActionCommand())) {
            result = "cancel";
            this.setVisible(false);
            this.dispose();
        }
    }
    
    private boolean performConnect2() {
        // проверка и вычитка полей
        String login = userLogin.getText();
        // The trim is for the check only: a login of "  admin " passes and is stored with its
        // spaces.
        if ((login == null) || (login.trim().length() == 0)) {
            ClientUtils.showErrorMessageDialog("Не введен ЛОГИН");
            return false;
        }
        
        char[] pswd = userPswd.getPassword();
        // Only the lower bound is checked here: 4 characters are rejected, 5 or more pass.
        if ((pswd == null) || (pswd.length < 5)) {
            ClientUtils.showErrorMessageDialog("Пароль должен содержать от 5 до 15 символов");
            return false;
        }
        
        // Without a DBInfo there is nowhere to store the credentials, so OK returns false with no
        // message and the dialog stays open.
        if (dbInfo == null) {
            return false;
        }
        
        // установка аутентификационных данных в параметр
        dbInfo.setDbServerLogin(login);
        // The char array from getPassword is handed to the DBInfo as is.
        dbInfo.setDbServerPassword(pswd);        
        return true;
    }
    
    private void this_windowOpened(WindowEvent e) {
        userLogin.requestFocusInWindow();
    }
    
    private JPanel getConnectPanel() {
        // 30 columns set the preferred width of the field column; the other fields stretch to it
        // through their HORIZONTAL fill.
        serverTitle.setColumns(30);
        // сохраняем фон редактируемого поля для нередактируемых полей
        Color bgColor = serverTitle.getBackground();
        serverTitle.setEditable(false);
        serverTitle.setBackground(bgColor);
        serverURL.setEditable(false);
        serverURL.setBackground(bgColor);

        JPanel jPanel = new JPanel(new GridBagLayout());
        // Each row puts a right-aligned label in column 0 at gridy and its field in column 1, and
        // the field's gridy++ moves on to the next row, giving rows 0 to 3.
        int gridy = 0;
        jPanel.add(
        		new JLabel("Название:"),
                new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0),
                        0, 0));
        jPanel.add(
        		serverTitle,
                new GridBagConstraints(1, gridy++, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
                        5, 0), 0, 0));
        jPanel.add(
        		new JLabel("Сервер:"),
                new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0),
                        0, 0));
        jPanel.add(
        		serverURL,
                new GridBagConstraints(1, gridy++, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
                        5, 0), 0, 0));
        jPanel.add(
        		new JLabel("Логин:"),
                new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0),
                        0, 0));
        jPanel.add(
        		userLogin,
                new GridBagConstraints(1, gridy++, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
                        5, 0), 0, 0));
        jPanel.add(
        		new JLabel("Пароль:"),
                new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0),
                        0, 0));
        // The password field alone spans two columns and has no horizontal weight; it fills its
        // cell through BOTH.
        jPanel.add(
        		userPswd,
                new GridBagConstraints(1, gridy++, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0),
                        0, 0));
        
        return jPanel;
    }
}
