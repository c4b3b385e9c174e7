/*
 * Builds a customer properties dialog with two tabs: web logon settings and an editable table of
 * customer parameters. The logon tab offers the customer's e-mail contacts as logins, a password
 * field with a random generator, and a fixed list of contract access modes. The parameters tab
 * reloads its rows from CustomerService each time it is selected. Each finished cell edit sends
 * the value to the service and writes the same value into the customer JSON held by the client
 * context. Save and Cancel both only hide the dialog, and the constructor disposes it as soon as
 * setVisible(true) returns.
 */
package ru.seltevo.bgbilling.kernel.customer.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGButton;
import seltevo.billing.module.common.BGControlPanelListSelect;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

public class CustomerPropertyDialog
{
    private BGOptionPane optionPane;

    private ClientContext clientContext;

    private BGUComboBox<IdTitle> logins;
    
    private BGUComboBox<IdTitle> accessMode;

    private BGTextField password;

    private BGButton autoPassword;

    private JCheckBox sendPassword;
    
    /**
     * Field initializers run before the constructor body, so the model and table already exist
     * when getTabbedPanel builds the parameters tab; the tab listener and the edit listener both
     * work on this one model.
     */
    private ParamTableModel paramTableModel = new ParamTableModel();
    
    private BGUTable table = new BGUTable(paramTableModel);
    
    private JButton saveButton = new JButton("Сохранить");

    public CustomerPropertyDialog(ClientContext clientContext)
    {
        this.clientContext = clientContext;
        
        final JButton cancelButton = new JButton("Отмена");

        // getTabbedPanel runs inside this call and creates the combo boxes, password field and
        // table; the button listeners are attached only afterwards because getDialog reads
        // optionPane, which is assigned here.
        this.optionPane = new BGOptionPane(getTabbedPanel(), "Свойства клиента", new JButton[] {saveButton, cancelButton});
        saveButton.addActionListener(e -> {
            getDialog().setVisible(false);
        });
        cancelButton.addActionListener(e -> {
            getDialog().setVisible(false);
        });
        getDialog().setVisible(true);
        // dispose runs immediately after setVisible(true) returns and releases the dialog's window
        // resources.
        getDialog().dispose();
    }

    private JTabbedPane getTabbedPanel()
    {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("Доступ в ЛК", getWebLogonPanel());
        tabbedPane.add("Параметры", geParamPanel());
        // The listener is added after both tabs, so adding the first tab does not trigger a load;
        // index 1 is the second tab added, the parameters tab, and its rows are fetched again on
        // every switch to it.
        tabbedPane.addChangeListener(e -> {
            if (tabbedPane.getSelectedIndex() == 1) {
                try {
                    // If the call throws, the error is shown and setData is skipped, so the table
                    // keeps the rows from the last successful load.
                    paramTableModel.setData(clientContext.getWebService(CustomerService.class, 0).customerPropertyParams(clientContext.getCustomerId()));
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });
        return tabbedPane;
    }
    
    private JPanel getWebLogonPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(getLoginPasswordPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
        
        panel.add(getContractAccessModePanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
        
        return panel;
    }
    
    private JPanel geParamPanel()
    {
        table.setRowHeight(20);
        // Scales the current font size by 1.2, e.g. 12pt becomes 14.4pt, to match the taller
        // 20-pixel rows.
        table.setFont(table.getFont().deriveFont(1.2f * table.getFont().getSize2D()));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Makes JTable stop editing when focus leaves the table, so a typed value is committed and
        // reaches the save listener below instead of being left in an open editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        table.addPropertyChangeListener(e -> {
            // JTable fires "tableCellEditor" when editing starts (new editor) and when it ends
            // (null); only the end is handled, after the model already holds the edited value. A
            // cancelled edit also ends this way, and then the unchanged value is sent.
            if ("tableCellEditor".equals(e.getPropertyName()) && e.getNewValue() == null) {
                try {
                    CustomerPropertyParam param = paramTableModel.getSelectedRow();
                    // The parameter key is appended to a fixed path, e.g. key "note" is written to
                    // "/customer/properties/note".
                    clientContext.getWebService(CustomerService.class, 0).customerParameterUpdate(clientContext.getCustomerId(), "/customer/properties/" + param.getKey(), param.getValue());
                    
                    // Mirrors the update into the context's customer JSON, creating the "customer"
                    // and "properties" objects when they are absent, so that copy matches what was
                    // just sent to the service.
                    JSONObject customer = clientContext.getCustomer().optJSONObject("customer");
                    if (customer == null) {
                        customer = new JSONObject();
                        clientContext.getCustomer().put("customer", customer);
                    }

                    JSONObject properties = customer.optJSONObject("properties");
                    if (properties == null) {
                        properties = new JSONObject();
                        customer.put("properties", properties);
                    }

                    properties.put(param.getKey(), param.getValue());

                    System.out.println(clientContext.getCustomer().toString(4));
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(BGSwingUtilites.wrapScrollPane(table, 800, 400), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
        
        return panel;
    }

    private JPanel getLoginPasswordPanel()
    {
        this.logins = new BGUComboBox<>();
        
        List<IdTitle> contacts = new ArrayList<>();
        // Login choices are the values of every key under /customer/contact that starts with
        // "email_"; if the contact node is missing or is not an object, the list stays empty.
        // Every entry gets id 0, so the entries differ only by title.
        Object customerContact = clientContext.getCustomer().optQuery("/customer/contact");
        if (customerContact instanceof JSONObject customerContactJson) {
            for (String key : customerContactJson.keySet()) {
                if (key.startsWith("email_")) {
                    contacts.add(new IdTitle(0, customerContactJson.optString(key)));
                }
            }
        }
        logins.setData(contacts);
        
        this.password = new BGTextField(10);
        password.setHorizontalAlignment(BGTextField.CENTER);
        password.setFont(password.getFont().deriveFont(password.getFont().getSize2D() * 1.3f).deriveFont(Font.BOLD));
        
        this.autoPassword = new BGButton("сгенерировать новый пароль");
        // A SecureRandom double in [0, 1) times 10^10, truncated to long, gives a decimal string
        // of at most 10 digits with no leading zeros: 0.25 gives "2500000000" and 0.0009765625
        // gives "9765625".
        autoPassword.addActionListener(e -> this.password.setText(String.valueOf((long)(new SecureRandom().nextDouble() * 10000000000l))));
        
        this.sendPassword = new JCheckBox("отправить пароль на e-mail");
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        // Each control goes into column 0 with a RELATIVE row, so they stack in order; only the
        // glue added last has vertical weight, which keeps the controls at the top of the panel.
        panel.add(new JLabel("Логин (e-mail):"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 10, 0, 0), 0, 0));

        panel.add(logins, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(2, 5, 0, 5), 0, 0));

        panel.add(new JLabel("Пароль:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 10, 0, 0), 0, 0));

        panel.add(password, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(2, 5, 5, 5), 0, 0));

        panel.add(autoPassword, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
            new Insets(2, 5, 5, 5), 0, 0));

        panel.add(sendPassword, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 5, 5), 0, 0));

        panel.add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    private JPanel getContractAccessModePanel()
    {
        accessMode = new BGUComboBox<IdTitle>();
        // The four modes are a fixed local list with ids 1 to 4; they are not loaded from the
        // server.
        accessMode.setData(Arrays.asList(
            new IdTitle(1, "разрешен к всем договорам клиента"),
            new IdTitle(2, "разрешен к всем подтвержденным договорам"),
            new IdTitle(3, "разрешен к выбранным ниже договорам"),
            new IdTitle(4, "запрещен к выбранным ниже договорам")
            ));

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel("Доступ:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 0, 0), 0, 0));

        panel.add(accessMode, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 5, 5), 0, 0));

        panel.add(new BGControlPanelListSelect(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Valid only once the constructor has assigned optionPane.
     */
    private JDialog getDialog()
    {
        return optionPane.getDialog();
    }
    
    /**
     * Таблица пар параметр-значение.
     */
    public class ParamTableModel extends BGTableModel<CustomerPropertyParam>
    {
        public ParamTableModel()
        {
            super(ParamTableModel.class.getName());
        }

        /**
         * Two columns read the row's "title" and "value"; the value column is the one edited in
         * place, and its edits trigger the save listener in geParamPanel.
         */
        @Override
        protected void initColumns()
        {
            addColumn("Параметр", 100, 200, 300, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            
            addColumn("Значение", String.class, 0, -1, -1, "value", false, true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }
}
