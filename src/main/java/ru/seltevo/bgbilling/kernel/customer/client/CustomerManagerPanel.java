/*
 * Shows a customer list tab: a left filter pane with an account-number field and two tabbed sets
 * of text filters, and a right pane with a record counter, a page control and a table. The refresh
 * action reads the non-blank filters of the selected tab and asks the customer service for one
 * page, using the current page and the table sort. It then loads the rows into the table model and
 * writes the returned page back into the page control. The account field skips the filters and
 * shows at most one customer. The table, page control, account field and filter maps are shared by
 * the listeners.
 */
package ru.seltevo.bgbilling.kernel.customer.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class CustomerManagerPanel
    extends BGUTabPanel
    implements AbstractTabPanel
{
    public static final String TAB_ID = "customers";

    /**
     * Created in getTablePanel during jbInit; the refresh action reads its sort, so refresh must
     * not run before the table exists.
     */
    private BGUTable table;
    private JTextField accountText = new JTextField(20);

    private ContractParameterService contractParameterService;
    /**
     * Updated from the page record count after every account search and every refresh.
     */
    private JLabel recordCount = new JLabel("Всего записей: 0");
    private JTabbedPane customerTypeTabbedPane = new JTabbedPane();
    private BGControlPanelPages pages = new BGControlPanelPages();

    private CustomerTableModel customerTableModel = new CustomerTableModel();

    /**
     * Maps each filter enum key to the text field built for it; filled while the filter panels are
     * built and read by the refresh action.
     */
    private Map<String, JComponent> fizFilterComponentMap = new HashMap<>();
    private Map<String, JComponent> jurFilterComponentMap = new HashMap<>();

    /**
     * The enum order here sets both the order of the filter fields on screen and the order in
     * which filters are sent.
     */
    private List<Customer.CustomerFiz> fizNameValues = Arrays.asList(Customer.CustomerFiz.values());
    private List<Customer.CustomerJur> jurNameValues = Arrays.asList(Customer.CustomerJur.values());

    private ContractService contractService;
    private CustomerService customerService;

    public CustomerManagerPanel()
    {
        super(new ClientContext(TAB_ID, 0, 0, ClientUtils.getRBName(CustomerManagerPanel.class)), TAB_ID, "Клиенты");
    }

    @Override
    protected void jbInit() throws Exception
    {
        // Both sub-panels are built here, so the table and the filter fields exist before the
        // refresh that follows.
        final BGSplitPaneNoBorder splitPaneNoBorder = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getFilterPanel(), getResultPanel(), 400L);

        setLayout(new GridBagLayout());

        add(splitPaneNoBorder, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        performAction("refresh");
    }

    private JPanel getFilterPanel()
    {
        // Shared by the filter fields' Enter key and the ">>>" button of both tabs.
        final ActionListener actionListener = e -> {

            // при поиске сбрасываем фильтр по номеру лицевого счёта
            accountText.setText("");
            // A new search always starts from the first page.
            pages.setPageIndex(1);

            performAction("refresh");
        };

        // The legal-customer tab is added first, so it is the one selected when the panel opens,
        // and the first refresh searches legal customers.
        customerTypeTabbedPane.add(getJurFilterPanel(actionListener), Customer.CustomerType.JUR_CUSTOMER.getTitle());
        customerTypeTabbedPane.add(getFizFilterPanel(actionListener), Customer.CustomerType.FIZ_CUSTOMER.getTitle());
        // Registered after both tabs are added, so the selection that happens when the first tab
        // is inserted does not trigger a refresh.
        customerTypeTabbedPane.addChangeListener(e -> {
            // при смене вкладки сбрасываем фильтр по номеру лицевого счёта
            accountText.setText("");
            pages.setPageIndex(1);

            performAction("refresh");
        });

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getAccountPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(18, 3, 3, 3), 0, 0));
        panel.add(customerTypeTabbedPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 3, 3, 3), 0, 0));
        return panel;
    }

    private JPanel getAccountPanel()
    {
        final Font font = accountText.getFont();
        // Enlarges the account field's font by a quarter, e.g. 12pt becomes 15pt.
        accountText.setFont(font.deriveFont(font.getSize2D() * 1.25f));
        accountText.setHorizontalAlignment(JTextField.CENTER);

        // Pressing Enter searches by account number alone; the tab filters and the page control's
        // own paging are not used.
        accountText.addActionListener(e -> {
            // Only one or more ASCII digits pass; an empty field or one with spaces shows the
            // error and nothing is loaded.
            if (!accountText.getText().matches("^\\d+$"))
            {
                ClientUtils.showErrorMessageDialog("Лицевой счет должен быть цифровым");
                return;
            }

            try
            {
                final Customer searchResult = getCustomerService().customerByAccount(Utils.parseLong(accountText.getText()));
                // A missing customer gives an empty table instead of a null row list.
                customerTableModel.setData(searchResult != null ? Arrays.asList(searchResult) : Collections.emptyList());

                // A fixed single page of size 25 with a record count of 1 or 0, so the counter and
                // page control match the single result.
                final Page page = new Page(1, 25);
                page.setRecordCount(searchResult != null ? 1 : 0);

                pages.setPage(page);

                recordCount.setText("Всего записей: " + Utils.formatInteger(page.getRecordCount()));
            }
            catch (Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        });

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Лицевой счет:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(accountText, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getFizFilterPanel(ActionListener actionListener)
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        // The panel name is the enum constant name; the refresh action turns it back into a
        // CustomerType with valueOf, so it must match exactly.
        panel.setName(Customer.CustomerType.FIZ_CUSTOMER.name());

        panel.add(getFilterButtonPanel(fizFilterComponentMap, actionListener), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));

        for (Customer.CustomerFiz customerFiz : fizNameValues)
        {
            final BGTextField textField = new BGTextField(20);
            textField.setHorizontalAlignment(JTextField.CENTER);
            textField.addActionListener(actionListener);
            // The field is stored under the enum key, which later becomes the filter key sent to
            // the service.
            fizFilterComponentMap.put(customerFiz.key(), textField);

            panel.add(new JLabel(customerFiz.description()), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
            panel.add(textField, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        }

        // The glue takes up the spare vertical space so the labels and fields stay packed at the
        // top.
        panel.add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

        return panel;
    }

    private JPanel getJurFilterPanel(ActionListener actionListener)
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        // Same naming rule as the physical-customer panel: the name must be a CustomerType
        // constant name.
        panel.setName(Customer.CustomerType.JUR_CUSTOMER.name());

        panel.add(getFilterButtonPanel(jurFilterComponentMap, actionListener), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));

        for (Customer.CustomerJur customerJur : jurNameValues)
        {
            final BGTextField textField = new BGTextField(20);
            textField.setHorizontalAlignment(JTextField.CENTER);
            textField.addActionListener(actionListener);
            // Stored under the enum key used as the filter key in the refresh action.
            jurFilterComponentMap.put(customerJur.key(), textField);

            panel.add(new JLabel(customerJur.description()), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
            panel.add(textField, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        }

        panel.add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

        return panel;
    }

    private JPanel getFilterButtonPanel(Map<String, JComponent> componentMap, ActionListener actionListener)
    {
        final JButton cleanFilter = new JButton("[X]");
        // Clears only the text fields of this tab's map and does not reload the table; the user
        // still has to press ">>>" or Enter.
        cleanFilter.addActionListener(e -> {
            for (JComponent component : componentMap.values())
            {
                if (component instanceof BGTextField)
                    ((BGTextField) component).setText("");
            }
        });

        final JButton doFilter = new JButton(">>>");
        // The same listener as the fields, so the button resets the account field and the page,
        // then refreshes.
        doFilter.addActionListener(actionListener);

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(cleanFilter, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
        panel.add(doFilter, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));

        return panel;
    }

    private JPanel getResultPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getTopPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 3), 0, 0));
        panel.add(getTablePanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
        return panel;
    }

    private JPanel getTopPanel()
    {
        // Only property changes whose name starts with "to" reload the list; any other property
        // change from the page control is ignored.
        pages.addPropertyChangeListener((evt) -> {
            if (evt.getPropertyName().startsWith("to"))
            {
                performAction("refresh");
            }
        });

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(recordCount, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(pages, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getTablePanel()
    {
        table = new BGUTable(customerTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double click opens the editor for the selected row, or shows an error if no row is
        // selected.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    customerTableModel.optSelectedRow().ifPresentOrElse(customer ->
                            new CustomerEditor("Данные клиента", customer, CustomerManagerPanel.this).open(),
                            () -> ClientUtils.showErrorMessageDialog("Выберите клиента"));
                }
            }
        });

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    protected ContractParameterService getContractParameterService()
    {
        // Looked up once on first use and cached; later calls reuse the same port.
        if (contractParameterService == null)
            contractParameterService = getContext().getPort(ContractParameterService.class);

        return contractParameterService;
    }

    protected ContractService getContractService()
    {
        // Lazily created web service with argument 0, cached after the first call.
        if (contractService == null)
            contractService = getContext().getWebService(ContractService.class, 0);

        return contractService;
    }

    protected CustomerService getCustomerService()
    {
        // Same lazy pattern; both the account search and the refresh and delete actions go through
        // this getter.
        if (customerService == null)
            customerService = getContext().getWebService(CustomerService.class, 0);

        return customerService;
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh(e -> {
            // Collects one key/value pair per non-blank field of the selected tab. With every
            // field blank the list stays empty and the search runs without filters.
            final List<KeyValue> filters = new ArrayList<>();
            // Relies on the name set on each tab panel; a tab panel without a matching name would
            // make valueOf throw.
            final Customer.CustomerType customerType = Customer.CustomerType.valueOf(customerTypeTabbedPane.getSelectedComponent().getName());
            if (customerType == Customer.CustomerType.FIZ_CUSTOMER)
            {
                for (Customer.CustomerFiz customerFiz : fizNameValues)
                {
                    final JComponent component = fizFilterComponentMap.get(customerFiz.key());
                    // Skips keys that have no field or whose component is not a text field.
                    if (component instanceof BGTextField)
                    {
                        final String value = ((BGTextField) component).getText();
                        if (Utils.notBlankString(value))
                            filters.add(new KeyValue(customerFiz.key(), value));
                    }
                }
            }
            else if (customerType == Customer.CustomerType.JUR_CUSTOMER)
            {
                for (Customer.CustomerJur customerJur : jurNameValues)
                {
                    final JComponent component = jurFilterComponentMap.get(customerJur.key());
                    if (component instanceof BGTextField)
                    {
                        final String value = ((BGTextField) component).getText();
                        if (Utils.notBlankString(value))
                            filters.add(new KeyValue(customerJur.key(), value));
                    }
                }
            }

            // Sends the page currently held by the page control and the table's current sort.
            final SearchResult<Customer> searchResult = getCustomerService().searchCustomerList(customerType, filters, pages.getPage(), table.getSort());
            customerTableModel.setData(searchResult.getList());

            // Writes the page returned by the service back into the control, so its totals and
            // index follow the server's answer.
            pages.setPage(searchResult.getPage());

            recordCount.setText("Всего записей: " + Utils.formatInteger(searchResult.getPage().getRecordCount()));
        });

        new AbstractBGUPanel.BGActionDelete(e -> {
            // Nothing is deleted without a selected row.
            final Customer customer = customerTableModel.getSelectedRow();
            if (customer == null)
            {
                ClientUtils.showErrorMessageDialog("Выберите клиента");
                return;
            }

            // Customers with at least one linked contract cannot be deleted from here.
            if (customer.getContractCount() > 0)
            {
                ClientUtils.showErrorMessageDialog("Удаление запрещено, есть привязанные договора");
                return;
            }

            // The confirmation text is the customer title, e.g. the company name or the joined
            // full name.
            if (ClientUtils.confirmDelete(getCustomerTitle(customer)))
            {
                getCustomerService().customerDelete(customer.getId());
                // Reloads with the current filters and page so the deleted row disappears.
                performAction("refresh");
            }
        });
    }

    /**
     * Builds the name shown in the delete confirmation from the customer's JSON data.
     */
    private String getCustomerTitle(Customer customer)
    {
        final JSONObject json = new JSONObject(customer.getData());
        if (Customer.CustomerType.JUR_CUSTOMER.equals(customer.getCustomerType()))
        {
            // optQuery treats the enum key as a JSON pointer and returns null when the path is
            // absent.
            return (String) json.optQuery(Customer.CustomerJur.NAME.key());
        }
        else if (Customer.CustomerType.FIZ_CUSTOMER.equals(customer.getCustomerType()))
        {
            return getFIO(json);
        }

        // Used for any other customer type, e.g. id 42 gives "ID#42".
        return "ID#" + customer.getId();
    }

    /**
     * Joins the last, first and middle name values found in the JSON with single spaces, skipping
     * absent ones. For example, last "Aaa", no first name and middle "Ccc" gives "Aaa Ccc"; with
     * none present the result is an empty string.
     */
    private String getFIO(JSONObject json)
    {
        String fio = "";

        final Object lastName = json.optQuery(Customer.CustomerFiz.LAST_NAME.key());
        if (lastName != null)
            fio += lastName;

        final Object firstName = json.optQuery(Customer.CustomerFiz.FIRST_NAME.key());
        if (firstName != null)
            fio += ("".equals(fio) ? "" : " ") + firstName;

        final Object middleName = json.optQuery(Customer.CustomerFiz.MIDDLE_NAME.key());
        if (middleName != null)
            fio += ("".equals(fio) ? "" : " ") + middleName;

        return fio;
    }

    /**
     * Table model for the customer rows; it derives the "type" and "title" columns from the
     * customer instead of reading stored fields.
     */
    class CustomerTableModel
        extends BGTableModel<Customer>
    {
        public CustomerTableModel()
        {
            super(CustomerTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            // The string argument is the column identifier that getValue switches on.
            addColumn("Тип", 100, 100, 100, "type", true, HorizontalAlignmentTableCellRenderer.CENTER());
            // Width -1 appears only on this column, the title.
            addColumn("Название", 100, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Кол-во договоров", 150, 150, 150, "contractCount", true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValue(Customer val, int column) throws BGException
        {
            final String identifier = getIdentifier(column);
            // Only "title" and "type" are computed here; every other identifier, including the id
            // and contract count, falls through to the base model.
            switch (identifier)
            {
                case "title" :
                {
                    final JSONObject json = new JSONObject(val.getData());
                    // Legal customers show the name from their JSON data, physical ones the joined
                    // full name.
                    if (Customer.CustomerType.JUR_CUSTOMER.equals(val.getCustomerType()))
                    {
                        return json.optQuery(Customer.CustomerJur.NAME.key());
                    }
                    else if (Customer.CustomerType.FIZ_CUSTOMER.equals(val.getCustomerType()))
                    {
                        return getFIO(json);
                    }

                    // A customer of any other type falls back to the base model's value for this
                    // column.
                    break;
                }
                case "type" :
                {
                    return val.getCustomerType().getTitle();
                }
            }

            return super.getValue(val, column);
        }
    }
}
