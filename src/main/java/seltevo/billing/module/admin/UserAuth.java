/*
 * A modal login dialog. setData fills the server combo from DBInfoManager and preselects the
 * server given by setDbInfo or, if none was given, the one matching the key from setSelectedDB.
 * Choosing a server copies its stored login, password and save-account flag into the fields. On
 * OK, performConnect checks the fields and writes them into the selected DBInfo, which getDbInfo
 * then returns; Cancel closes with CANCEL and leaves dbInfo as it was.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGDialog;
import seltevo.billing.module.common.DBInfoManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Модальный диалог входа: выбор сервера из списка DBInfoManager, логин и пароль.
 * После "ok" учетная запись записана в выбранный DBInfo (getDbInfo).
 */
public class UserAuth extends BGDialog {

    private JComboBox<DBInfo> server = new JComboBox<>();
    private BGTextField userLogin = new BGTextField();
    private JPasswordField userPswd = new JPasswordField();
    private JCheckBox saveAccount = new JCheckBox("Запомнить");
    private BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();

    private DBInfo dbInfo = null;
    private String selectedKey = null;

    public UserAuth() {
        getContentPane().setLayout(new GridBagLayout());
        // Clicking the window's close button does nothing, so the dialog closes only through the
        // button handler, which sets the result.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setResizable(false);
        setTitle("Авторизация");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Puts focus on the login field when the window opens, after setData has filled it
                // from the selected server.
                userLogin.requestFocusInWindow();
            }
        });

        userLogin.setColumns(25);
        // Every selection change, including the ones setData makes, refills the fields from the
        // stored account of that server.
        server.addActionListener(e -> showAccount((DBInfo) server.getSelectedItem()));
        okCancelPanel.addActionListener(this::okCancelPanelActionPerformed);

        JPanel panel = new JPanel(new GridBagLayout());
        int gridy = 0;
        // Each pair is a label and a field in the next grid row; the checkbox row gets an empty
        // label so that the checkbox lines up under the fields.
        for (Object[] row : new Object[][] { { "Сервер:", server }, { "Логин:", userLogin }, { "Пароль:", userPswd }, { "", saveAccount } }) {
            panel.add(new JLabel((String) row[0]), new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
            panel.add((java.awt.Component) row[1], new GridBagConstraints(1, gridy++, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        }
        getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
        getContentPane().add(okCancelPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_END,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        // Pressing Enter in any field acts as OK.
        getRootPane().setDefaultButton(okCancelPanel.getButtonOk());
    }

    public DBInfo getDbInfo() {
        return dbInfo;
    }

    /**
     * Сервер с уже введенной учетной записью (повторный вход с теми же данными).
     */
    public void setDbInfo(DBInfo info) {
        // When set, setData selects this exact object (an identity match), and it takes precedence
        // over a key from setSelectedDB.
        dbInfo = info;
    }

    public void setSelectedDB(String key) {
        selectedKey = key;
    }

    /**
     * Заполняет список серверов и выбирает заданный (ключом или DBInfo).
     */
    @Override
    public void setData() {
        // The combo is cleared first so that repeated calls do not list servers twice.
        server.removeAllItems();
        for (DBInfo info : DBInfoManager.getManager().getInfoLists()) {
            server.addItem(info);
            // The match uses identity, not equality, so a DBInfo with the same content but a
            // different object does not match. With dbInfo null, the server whose key equals
            // selectedKey is chosen; if nothing matches, the first server added stays selected.
            if (info == dbInfo || (dbInfo == null && info.getDbServerKey().equals(selectedKey))) {
                server.setSelectedItem(info);
            }
        }
        // Called directly as well, so the fields are filled even when the selection did not
        // change.
        showAccount((DBInfo) server.getSelectedItem());
        pack();
        moveWindowToCenterScreen();
    }

    private void showAccount(DBInfo info) {
        // info is null when the list is empty, and the fields then keep whatever they held.
        if (info != null) {
            userLogin.setText(info.getDbServerLogin());
            userPswd.setText(info.getDbServerPassword());
            saveAccount.setSelected(info.isSaveAccount());
        }
    }

    private void okCancelPanelActionPerformed(ActionEvent actionEvent) {
        if (BGButtonPanel.OK.getActionCommand().equals(actionEvent.getActionCommand())) {
            // When the check fails the dialog stays open for correction; performConnect has
            // already shown the reason.
            if (performConnect()) {
                result = OK;
                setVisible(false);
                dispose();
            }
        } else if (BGButtonPanel.CANCEL.getActionCommand().equals(actionEvent.getActionCommand())) {
            result = CANCEL;
            setVisible(false);
            dispose();
        }
    }

    /**
     * Проверка полей (как в UserAuthR) и запись учетной записи в выбранный сервер.
     */
    private boolean performConnect() {
        DBInfo info = (DBInfo) server.getSelectedItem();
        if (info == null) {
            ClientUtils.showErrorMessageDialog("Не выбран СЕРВЕР");
            return false;
        }
        String login = userLogin.getText();
        if (login == null || login.trim().length() == 0) {
            ClientUtils.showErrorMessageDialog("Не введен ЛОГИН");
            return false;
        }
        char[] pswd = userPswd.getPassword();
        // Only the lower bound of 5 characters is checked here.
        if (pswd == null || pswd.length < 5) {
            ClientUtils.showErrorMessageDialog("Пароль должен содержать от 5 до 15 символов");
            return false;
        }
        // The selected DBInfo is changed in place, so the same object in DBInfoManager's list now
        // carries the new account; no connection is attempted in this dialog.
        info.setDbServerLogin(login);
        info.setDbServerPassword(pswd);
        info.setSaveAccount(saveAccount.isSelected());
        dbInfo = info;
        return true;
    }
}
