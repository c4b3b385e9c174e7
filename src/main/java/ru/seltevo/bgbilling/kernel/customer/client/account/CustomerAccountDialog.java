/*
 * Lets the user pick, add and remove a customer's personal accounts in a Swing dialog. The
 * constructor loads the account list from CustomerService into the table model, builds the panel,
 * then shows the dialog and disposes it once setVisible returns. Double-clicking the first column
 * stores that row's account in newCustomerAccount, and the radio column reads that field to mark
 * the choice. Save sends the choice to the server only when it differs from the context's current
 * account. Add and remove call the service and then reload the table, whether or not the call
 * succeeded.
 */
package ru.seltevo.bgbilling.kernel.customer.client.account;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioButtonTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class CustomerAccountDialog {
    /**
     * Default digit count for account numbers, used both for zero-padding the display and for
     * validating manual input.
     */
    private int accountLength = 8;
    /**
     * Account currently marked in the table. It starts as the context's account and reaches the
     * server only when Save is pressed.
     */
    private long newCustomerAccount = 0;
    private BGOptionPane optionPane;
    private ClientContext clientContext;

    private AccountTableModel accountTableModel = new AccountTableModel();
    private BGUTable table = new BGUTable(accountTableModel);

    private 	JButton saveButton = new JButton("Сохранить");

    public CustomerAccountDialog(ClientContext clientContext) {
        this.clientContext = clientContext;
        this.newCustomerAccount = clientContext.getCustomerAccount();

        // This must run before getPanel, because loadAccounts and the lazily built DecimalFormat
        // both read accountLength. The local default of 8 is passed as the fallback.
        accountLength = ClientSetup.getInstance().getInt("dbinfo.customer.account.length", accountLength);

        JButton cancelButton = new JButton("Отмена");
        optionPane = new BGOptionPane(getPanel(), "Лицевой счет", new JButton[] {saveButton, cancelButton});

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Skips the server call when the selection is unchanged, for example when the
                // context holds 123 and no other row was double-clicked.
                if (clientContext.getCustomerAccount() != newCustomerAccount) {
                    setCustomerAccount();
                }
                getDialog().setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getDialog().setVisible(false);
            }
        });

        // Both buttons only hide the dialog; disposal happens here, after setVisible returns.
        getDialog().setVisible(true);
        getDialog().dispose();
    }

    private JPanel getPanel() {
        table.setRowHeight(18);
        // Enlarges the font by 10%, so a 12pt font becomes 13.2pt, to go with the 18-pixel row
        // height.
        table.setFont(table.getFont().deriveFont(1.1f * table.getFont().getSize2D()));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    // Only the radio column selects an account. The check uses the model index, so
                    // dragging columns around does not change which column reacts.
                    if (table.convertColumnIndexToModel(table.getSelectedColumn()) == 0) {
                        CustomerAccount customerAccount = accountTableModel.getSelectedRow();
                        if (customerAccount != null) {
                            newCustomerAccount = customerAccount.getAccount();
                            // A full data-changed event repaints every row. This clears the
                            // previously marked radio button, since the active column is computed
                            // from newCustomerAccount on each render.
                            accountTableModel.fireTableDataChanged();
                        }
                    }
                }
            }
        });

        loadAccounts();

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getButtonPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(BGSwingUtilites.wrapScrollPane(table, 400, 200), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 5, 0), 0, 0));

        return panel;
    }

    private JPanel getButtonPanel() {
        JButton addAccountButton = new JButton(ClientUtils.getIcon("add"));
        addAccountButton.setToolTipText("Добавить новый лицевой счет");
        addAccountButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The holder starts at 0. In automatic mode the dialog leaves it at 0, so 0 is
                    // the number passed to customerAccountAdd.
                    Account account = new Account();
                    AddAccountDialog dialog = new AddAccountDialog("Новый счет", account);
                    dialog.open();
                    // The caller treats a null getData() as cancellation, which doCancel produces
                    // by nulling data.
                    if (dialog.getData() != null) {
                        CustomerService cs = clientContext.getWebService(CustomerService.class, 0);
                        cs.customerAccountAdd(clientContext.getCustomerId(), account.account);
                    }
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
                // Reloads outside the try block, so the table resyncs after success, failure or
                // cancel alike.
                loadAccounts();
            }
        });

        JButton removeAccountButton = new JButton(ClientUtils.getIcon("delete"));
        removeAccountButton.setToolTipText("Удалить выбранный лицевой счет");
        removeAccountButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomerAccount customerAccount = accountTableModel.getSelectedRow();
                if (customerAccount == null) {
                    ClientUtils.showErrorMessageDialog("Выберите строку для удаления");
                    return;
                }
                // Accounts still linked to contracts are refused here, before any confirmation or
                // server call.
                if (customerAccount.getContractCount() > 0) {
                    ClientUtils.showErrorMessageDialog("Удаление запрещено. Количество договоров больше нуля");
                    return;
                }
                if (ClientUtils.confirmDelete(Long.valueOf(customerAccount.getAccount()))) {
                    try {
                        CustomerService cs = clientContext.getWebService(CustomerService.class, 0);
                        cs.customerAccountDelete(clientContext.getCustomerId(), customerAccount.getAccount());
                    } catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                    // Reloads after every confirmed deletion attempt, including one whose server
                    // call threw.
                    loadAccounts();
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(addAccountButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Weight 1.0 on the second button absorbs the spare width, so both buttons stay packed on
        // the left.
        panel.add(removeAccountButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        return panel;
    }

    private JDialog getDialog() {
        return optionPane.getDialog();
    }

    /**
     * Replaces the table rows with the server's current list. On error only a message is shown,
     * and the previous rows remain.
     */
    private void loadAccounts() {
        try {
            CustomerService cs = clientContext.getWebService(CustomerService.class, 0);
            accountTableModel.setData(cs.customerAccounts(clientContext.getCustomerId()));
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Binds the chosen account to the context's customer and contract. A failure is only reported,
     * and the Save handler still hides the dialog afterwards.
     */
    private void setCustomerAccount() {
        try {
            CustomerService cs = clientContext.getWebService(CustomerService.class, 0);
            cs.customerAccountSet(clientContext.getCustomerId(), clientContext.getContractId(), newCustomerAccount);
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * An inner class, so its cells can read newCustomerAccount and accountLength from the
     * enclosing dialog.
     */
    public class AccountTableModel extends BGTableModel<CustomerAccount> {
        private DecimalFormat decimalFormat;

        public AccountTableModel() {
            super(AccountTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumn("[X]", 30, 30, 30, "active", true, new RadioButtonTableCellRenderer());
            addColumn("Лицевой счет", 100, 200, -1, "account", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Договоров", 120, 120, 120, "contractCount", true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValueAt(CustomerAccount val, int column) throws BGException {
            String identifier = getIdentifier(column);
            if ("active".equals(identifier)) {
                // Boolean for the radio renderer: true only for the row whose account equals
                // newCustomerAccount.
                return newCustomerAccount == val.getAccount();
            } else if ("account".equals(identifier)) {
                // Zero-pads to accountLength, so 42 with a length of 8 shows as 00000042. A zero
                // or negative account shows as accountLength '#' characters.
                return val.getAccount() > 0 ? getDecimalFormat().format(val.getAccount()) : "#".repeat(accountLength);
            }
            return super.getValueAt(val, column);
        }

        private DecimalFormat getDecimalFormat() {
            // Built once and cached, so a later change to accountLength would not alter the
            // pattern.
            if (decimalFormat == null) {
                decimalFormat = new DecimalFormat("0".repeat(accountLength));
            }
            return decimalFormat;
        }
    }

    /**
     * Mutable holder handed to AddAccountDialog, so the entered number can be read back after the
     * dialog closes.
     */
    class Account {
        long account = 0;
    }

    public class AddAccountDialog extends BGEditorDialog<Account> {
        private ButtonGroup buttonGroup = new ButtonGroup();
        private JRadioButton autoAccount = new JRadioButton("автоматически сгенерировать", true);
        private JRadioButton manualAccount = new JRadioButton("ввести вручную");
        private JTextField account = new JTextField(25);

        public AddAccountDialog(String title, Account data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            autoAccount.setActionCommand("auto");
            buttonGroup.add(autoAccount);
            manualAccount.setActionCommand("manual");
            buttonGroup.add(manualAccount);
            account.setHorizontalAlignment(JTextField.CENTER);

            panel.add(autoAccount, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(manualAccount, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(account, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        @Override
        public boolean doApply() throws Exception {
            // In automatic mode nothing is written, and data.account keeps its initial value.
            if ("manual".equals(buttonGroup.getSelection().getActionCommand())) {
                // Accepts 1 to accountLength digits only. With a length of 8, "123" passes, while
                // "123456789", "12a" and "" fail, and returning false rejects the apply.
                if (!account.getText().matches("^\\d{1," + accountLength + "}$")) {
                    ClientUtils.showErrorMessageDialog("Некорректный номер счета");
                    return false;
                }
                // The text has already been checked to contain only digits, at most accountLength
                // of them.
                data.account = Utils.parseLong(account.getText());
            }
            return true;
        }

        @Override
        public void doCancel() {
            // Nulling data is the signal the add-account handler checks before calling the
            // service.
            data = null;
        }
    }
}
