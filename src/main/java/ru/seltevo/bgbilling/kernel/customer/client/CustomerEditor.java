/*
 * Shows one customer in a dialog with two tabs: an editable parameter table filled from the
 * customer's JSON data, and two linked tables listing the customer's accounts and the contracts of
 * the selected account. doDialogPanel builds both tabs first, then loads contracts and accounts
 * through the customer service held by the manager panel, preselects an account and fills the
 * parameter rows for the customer's type. A parameter edit is sent to the server as soon as
 * editing stops, and double-clicking a contract opens its editor tab in the main frame. Applying
 * the dialog refreshes the manager panel before the base apply runs.
 */
package ru.seltevo.bgbilling.kernel.customer.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyNameValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer.CustomerFiz;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer.CustomerJur;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer.CustomerType;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class CustomerEditor
    extends BGEditorDialog<Customer>
{
    /**
     * Default of 8 digits, replaced in the constructor by the client setup value; it sets both the
     * zero-padding width and the placeholder length in the account column.
     */
    private int accountLength = 8;
    private CustomerManagerPanel customerManagerPanel;
    private JTabbedPane tabbedPane = new JTabbedPane();

    private ParamTableModel paramTableModel = new ParamTableModel();
    private CustomerAccountTableModel accountTableModel = new CustomerAccountTableModel();
    private CustomerContractTableModel contractTableModel = new CustomerContractTableModel();

    /**
     * Empty until doDialogPanel loads it; the account selection listener filters this list, so a
     * selection made before loading shows no contracts.
     */
    private List<CustomerContract> contracts = Collections.emptyList();

    public CustomerEditor(String title, Customer customer, CustomerManagerPanel customerManagerPanel)
    {
        super(title, customer);
        this.customerManagerPanel = customerManagerPanel;
        // Set here, before any account is formatted, because getDecimalFormat builds its pattern
        // once from this value and caches it.
        accountLength = ClientSetup.getInstance().getInt("dbinfo.customer.account.length", accountLength);
    }

    @Override
    public void doDialogPanel()
    {
        // Building the tabs first creates the account table and its selection listener before the
        // data load below selects an account.
        tabbedPane.add(getParameterPanel(), "Параметры");
        tabbedPane.add(getAccountContractPanel(), "Лицевые счета, Договоры");

        panel.add(tabbedPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        try
        {
            // All contracts of the customer are fetched once; the account selection listener then
            // filters them locally instead of calling the service again.
            contracts = customerManagerPanel.getCustomerService().customerContracts(data.getId(), null);
            accountTableModel.setData(customerManagerPanel.getCustomerService().customerAccounts(data.getId()));
            // prefer the first account that has contracts, otherwise the first one
            accountTableModel.getRows().stream()
                    .filter(a -> a.getContractCount() > 0)
                    .findFirst()
                    .or(() -> accountTableModel.getRows().stream().findFirst())
                    .ifPresent(a -> accountTableModel.setSelectedRow(a));

            List<KeyNameValue> values = new ArrayList<>();
            // The customer data must parse as a JSON object; a parse error jumps to the catch
            // below, leaving the accounts already loaded but the parameter table empty.
            JSONObject json = new JSONObject(data.getData());

            // Two independent checks: a type other than these two leaves the parameter table
            // empty, and the order of the addValue calls sets the row order.
            if (data.getCustomerType() == CustomerType.JUR_CUSTOMER)
            {
                addValue(CustomerJur.NAME, json, values);
                addValue(CustomerJur.INN, json, values);
                addValue(CustomerJur.KPP, json, values);
                addValue(CustomerJur.OGRN, json, values);
                addValue(CustomerJur.ADDRESS, json, values);
            }

            if (data.getCustomerType() == CustomerType.FIZ_CUSTOMER)
            {
                addValue(CustomerFiz.LAST_NAME, json, values);
                addValue(CustomerFiz.FIRST_NAME, json, values);
                addValue(CustomerFiz.MIDDLE_NAME, json, values);
                addValue(CustomerFiz.INN, json, values);
                addValue(CustomerFiz.GENDER, json, values);
                addValue(CustomerFiz.BIRTHDAY, json, values);
            }

            paramTableModel.setData(values);
        }
        catch(Exception ex)
        {
            // Any failure skips the remaining loading steps and only reports the error; the dialog
            // still opens.
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    @Override
    public boolean doApply() throws Exception
    {
        // The refresh runs first, so if it throws, super.doApply is never reached.
        customerManagerPanel.performAction("refresh");

        return super.doApply();
    }

    private void addValue(CustomerJur customerJur, JSONObject json, List<KeyNameValue> values)
    {
        // The key is looked up as a JSON Pointer; a missing entry gives a null value in the row,
        // and the cast requires the stored value to be a string.
        values.add(new KeyNameValue(customerJur.key(), customerJur.description(), (String)json.optQuery(customerJur.key())));
    }

    private void addValue(CustomerFiz customerFiz, JSONObject json, List<KeyNameValue> values)
    {
        values.add(new KeyNameValue(customerFiz.key(), customerFiz.description(), (String)json.optQuery(customerFiz.key())));
    }

    private JPanel getParameterPanel()
    {
        BGUTable table = new BGUTable(paramTableModel);
        table.setAutoRowHeight(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Enlarges the current font by 1.3 times, e.g. 12 pt becomes 15.6 pt.
        table.setFont(table.getFont().deriveFont(table.getFont().getSize2D()*1.3f));

        // The value column is declared with String.class, so its edits go through this shared
        // default editor and reach the listener below.
        TableCellEditor editor = table.getDefaultEditor(String.class);

        // every finished edit is saved to the server right away
        editor.addCellEditorListener(new CellEditorListener()
            {
                @Override public void editingStopped(ChangeEvent changeEvent)
                {
                    // The edited row is found from the table selection, which single-selection
                    // mode limits to one row.
                    KeyNameValue keyNameValue = paramTableModel.getRows().get(table.getSelectedRow());

                    // The new text is read from the editor that fired the event, not from the
                    // table model.
                    String value = (String)((CellEditor)changeEvent.getSource()).getCellEditorValue();

                    try
                    {
                        // Only this one key is updated on the server; a failure is reported
                        // without restoring the old value.
                        customerManagerPanel.getCustomerService().customerParameterUpdate(data.getId(), keyNameValue.getKey(), value);
                    }
                    catch (Exception ex)
                    {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }

                // A cancelled edit sends nothing to the server.
                @Override public void editingCanceled(ChangeEvent e)
                {
                }
            });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getAccountContractPanel()
    {
        BGUTable accountTable = new BGUTable(accountTableModel);
        accountTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accountTable.getSelectionModel().addListSelectionListener(e->
        {
            // Only the final selection event is handled, so the contract table is refilled once
            // per selection rather than once per intermediate change.
            if (!e.getValueIsAdjusting())
            {
                try
                {
                    // With no account selected, ifPresent does nothing and the contract table
                    // keeps its previous rows.
                    accountTableModel.optSelectedRow().ifPresent(account -> {
                        // Keeps the contracts whose account number equals the selected account's
                        // number.
                        contractTableModel.setData(contracts.stream()
                                .filter(a -> a.getAccount() == account.getAccount()).toList());

                    });
                }
                catch (Exception ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });

        BGUTable contratTable = new BGUTable(contractTableModel);
        contratTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contratTable.addMouseListener(new MouseAdapter()
            {
                @Override public void mouseClicked(MouseEvent e)
                {
                    // Reacts only to a left-button double click; single clicks just change the
                    // selection.
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2)
                    {
                        contractTableModel.optSelectedRow().ifPresent(c -> {
                            // Opens the contract's editor tab in the main frame by its id while
                            // this dialog stays open.
                            BGClientBase.getFrame().getTabbedPane().addContractEditorTab(c.getContractId());
                        });
                    }
                }
            });

        JPanel panel = new JPanel(new GridBagLayout());
        // Labels sit in row 0 and the tables in row 1; only the contract column has horizontal
        // weight, so extra width goes to the contracts.
        panel.add(new JLabel("Лицевые счета:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(new JLabel("Договоры:"), new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));

        // The account table has zero horizontal weight and keeps its preferred 300-pixel width
        // while growing vertically.
        panel.add(BGSwingUtilites.wrapScrollPane(accountTable, 300, 400), new GridBagConstraints(0, 1, 1, 1, 0, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
        panel.add(BGSwingUtilites.wrapScrollPane(contratTable, 700, 400), new GridBagConstraints(1, 1, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 0, 0), 0, 0));
        return panel;
    }

    class ParamTableModel extends BGTableModel<KeyNameValue>
    {
        public ParamTableModel()
        {
            super(ParamTableModel.class.getName());
        }

        @Override protected void initColumns()
        {
            // The parameter name is taken from each row's "name" property.
            addColumn("Параметр", 200, 250, 300, "name", true, HorizontalAlignmentTableCellRenderer.LEFT());
            // The value column is the only one given the String class and an extra true flag, the
            // one edited through the default String editor.
            addColumn("Значение", String.class, 200, 300, -1, "value", true, true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * Delegates unchanged; the base model reads the row property named by the column
         * identifier.
         */
        @Override public Object getValue(KeyNameValue val, int column)
                throws BGException
        {
            return super.getValue(val, column);
        }

        /**
         * Delegates unchanged; saving to the server is done by the cell editor listener, not here.
         */
        @Override public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }

    class CustomerAccountTableModel extends BGTableModel<CustomerAccount>
    {
        private DecimalFormat decimalFormat;

        public CustomerAccountTableModel()
        {
            super(CustomerAccountTableModel.class.getName());
        }

        @Override protected void initColumns()
        {
            // This column is formatted by getValue below instead of the generic property lookup.
            addColumn("Счет", 100, 100, -1, "account", true, HorizontalAlignmentTableCellRenderer.CENTER());
            // The contract count is read as is and shown with the integer renderer.
            addColumn("Договоров", 100, 100, 100, "contractCount", false, DecimalTableCellRenderer.INTEGER());
        }

        @Override public Object getValue(CustomerAccount val, int column)
                throws BGException
        {
            String identifier = getIdentifier(column);

            // Example with accountLength 8: account 1234 shows as "00001234", account 0 shows as
            // "########", and 123456789 keeps all nine digits because the pattern sets only a
            // minimum width.
            if ("account".equals(identifier))
            {
                // zero-padded account number, or a placeholder when it is not set
                return val.getAccount() > 0L ? getDecimalFormat().format(val.getAccount()) : "#".repeat(accountLength);
            }

            // Every other column falls back to the base lookup by identifier.
            return super.getValue(val, column);
        }

        private DecimalFormat getDecimalFormat()
        {
            // Built on first use and then reused, so a later change of accountLength would not
            // affect the pattern.
            if (decimalFormat==null)
            {
                decimalFormat = new DecimalFormat("0".repeat(accountLength));
            }

            return decimalFormat;
        }
    }

    class CustomerContractTableModel extends BGTableModel<CustomerContract>
    {
        public CustomerContractTableModel()
        {
            super(CustomerContractTableModel.class.getName());
        }

        @Override protected void initColumns()
        {
            // Both contract columns are read-only; the table is used for browsing and double-click
            // opening.
            addColumn("Номер", 150, 150, 150, "title", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Комментарий", 200, 200, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }
}
