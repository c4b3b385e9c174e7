/*
 * Shows a dialog for choosing a customer of the same person type, legal or natural, as the
 * customer in the given context. The search field queries CustomerService with the typed text.
 * With the checkbox on, it instead collects matching customers from contract editors open as tabs
 * in the main client frame. Both paths fill the shared table model with RowData rows whose JSON
 * keys match the model's columns. Select stores the chosen row's id, which getSelectCustomerId
 * returns afterwards and which stays 0 when nothing was chosen.
 */
package ru.seltevo.bgbilling.kernel.customer.client;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.RowData;

public class CustomerSelectDialog
{
    /**
     * Fixed at construction from the context customer's "personType"; it picks the table columns
     * and which open-contract customers qualify.
     */
    private Customer.CustomerType customerType;

    /**
     * 0 means no choice was made; only the Select listener changes it.
     */
    private int selectCustomerId = 0;

    private BGOptionPane optionPane;

    private ClientContext clientContext;

    private JButton selectButton = new JButton("Выбрать");

    private CustomerSearchTableModel customerSearchTableModel = null;

    public CustomerSelectDialog(ClientContext clientContext)
    {
        customerType = Customer.CustomerType.defineType(clientContext.getCustomer().optString("personType"));
        this.clientContext = clientContext;

        final JButton cancelButton = new JButton("Отмена");

        // Stays disabled until a row is selected; the selection listener in getCustomerSearchPanel
        // toggles it.
        selectButton.setEnabled(false);

        // getCustomerSearchPanel assigns customerSearchTableModel during this call, before the
        // Select listener can read it.
        this.optionPane = new BGOptionPane(getCustomerSearchPanel(), "Выбор клиента", new JButton[] {selectButton, cancelButton});
        selectButton.addActionListener(e -> {
            RowData rowData = customerSearchTableModel.getSelectedRow();
            // The id comes from the row JSON; optInt yields 0 when "id" is absent, the same as no
            // selection.
            selectCustomerId = rowData == null ? 0 : rowData.getJson().optInt("id");
            getDialog().setVisible(false);
        });
        cancelButton.addActionListener(e -> {
            getDialog().setVisible(false);
        });
        getDialog().setVisible(true);
        getDialog().dispose();
    }

    
    private JPanel getCustomerSearchPanel()
    {
        this.customerSearchTableModel = new CustomerSearchTableModel(customerType);
        
        BGUTable table = new BGUTable(customerSearchTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent mouseEvent)
            {
                // The first click of the double click has already selected the row, so Select is
                // enabled and doClick stores its id; the extra hide repeats what the Select
                // listener does.
                if (mouseEvent.getClickCount() == 2)
                {
                    selectButton.doClick();
                    getDialog().setVisible(false);
                }
            }
        });

        table.getSelectionModel().addListSelectionListener(e -> {
            // Select is enabled exactly when the model reports a selected row.
            selectButton.setEnabled(customerSearchTableModel.getSelectedRow() != null);
        });
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getCustomerSearchFilterPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 300), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 0, 0, 0), 0, 0));

        return panel;
    }

    
    private JPanel getCustomerSearchFilterPanel()
    {
        JTextField search = new JTextField(25);
        search.setHorizontalAlignment(JTextField.CENTER);
        
        JCheckBox customeFromOpenContract = new JCheckBox("клиенты из открытых договоров");
        
        // The open-contract search ignores the text, so the field is disabled while the box is on;
        // each toggle searches at once, and unchecking runs a service search with the current
        // untrimmed text.
        customeFromOpenContract.addActionListener(e -> {
            search.setEnabled(!customeFromOpenContract.isSelected());
            searchCustomer(customeFromOpenContract.isSelected(), search.getText());
        });

        search.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                String text = search.getText().trim();
                // Enter searches with the trimmed text; blank text does nothing, so an empty
                // service query is never sent from the keyboard.
                if(!text.isEmpty() && e.getKeyCode() == KeyEvent.VK_ENTER)
                    searchCustomer(customeFromOpenContract.isSelected(), text);
            }
        });

        int gridx = 0;

        JPanel panel = new JPanel(new GridBagLayout());
        // gridx++ puts the field in column 0 and the checkbox in column 1; only the field has
        // horizontal weight, so it takes all extra width.
        panel.add(search, new GridBagConstraints(gridx++, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        panel.add(customeFromOpenContract, new GridBagConstraints(gridx++, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        return panel;
    }
    
    /**
     * Collects all rows first and replaces the model data once at the end. If the service call
     * fails, the error is shown and the table is set to an empty list.
     */
    private void searchCustomer(boolean customeFromOpenContract, String text)
    {
        List<RowData> data = new ArrayList<>();
        if (customeFromOpenContract) {
            Set<Integer> customerIds = new HashSet<>();
            // Walks the main frame's tab components; only ContractEditor tabs contribute
            // customers.
            for (Component component: BGClient.getFrame().getTabbedPane().getComponents()) {
                // обходим окна
                if (component instanceof ContractEditor contractEditor)
                {
                    int customerId = contractEditor.getContext().getCustomerId();
                    // Skips editors whose contract has no customer (id 0 or less); the set keeps a
                    // customer opened in several editors from appearing twice, and the first
                    // editor found wins.
                    if (customerId > 0 && !customerIds.contains(customerId)) {
                        JSONObject customerJson = contractEditor.getContext().getCustomer();
                        String personType = customerJson.optString("personType");
                        
                        // Only customers of the dialog's own type are taken: "u" for legal and "f"
                        // for natural persons; rows carry title, inn and ogrn to match the
                        // legal-customer columns.
                        if (customerType == Customer.CustomerType.JUR_CUSTOMER && "u".equals(personType)) {
                            JSONObject jurCustomer = new JSONObject();
                            jurCustomer.put("id", customerId);
                            jurCustomer.put("title", customerJson.optQuery(Customer.CustomerJur.NAME.key()));
                            jurCustomer.put("inn", customerJson.optQuery(Customer.CustomerJur.INN.key()));
                            jurCustomer.put("ogrn", customerJson.optQuery(Customer.CustomerJur.OGRN.key()));
                            
                            data.add(new RowData(jurCustomer));
                            customerIds.add(customerId);
                        } else if (customerType == Customer.CustomerType.FIZ_CUSTOMER && "f".equals(personType)) {
                            // Missing name parts are skipped and the trailing space is trimmed
                            // later, e.g. last "A" and first "B" with no middle name give "A B".
                            StringBuilder fio = new StringBuilder();

                            Object last = customerJson.optQuery(Customer.CustomerFiz.LAST_NAME.key());
                            fio.append(last == null ? "" : last + " ");

                            Object first = customerJson.optQuery(Customer.CustomerFiz.FIRST_NAME.key());
                            fio.append(first == null ? "" : first + " ");

                            Object middle = customerJson.optQuery(Customer.CustomerFiz.MIDDLE_NAME.key());
                            fio.append(middle == null ? "" : middle + "");

                            StringBuilder passport = new StringBuilder();

                            Object passportRF = customerJson.optQuery(Customer.CustomerFizDocument.PASSPORT_RF.key());
                            if (passportRF != null) {
                                // The passport node is read as a JSONObject with series and number
                                // joined by a space; if both are empty, the lone space is trimmed
                                // away.
                                JSONObject passportObject = (JSONObject)passportRF;
                                passport.append(passportObject.optString("series")).append(" ").append(passportObject.optString("number"));
                            }

                            Object birthday = customerJson.optQuery(Customer.CustomerFiz.BIRTHDAY.key());
                            
                            JSONObject json = new JSONObject();
                            json.put("id", customerId);
                            json.put("title", fio.toString().trim());
                            // The birthday is parsed as an ISO date and reformatted, e.g.
                            // "1990-05-17" becomes "17.05.1990"; a missing birthday gives an empty
                            // cell.
                            json.put("birthday", birthday == null ? "" : TimeUtils.format(LocalDate.parse((String)birthday), "dd.MM.yyyy"));
                            json.put("passport", passport.toString().trim());
                            
                            data.add(new RowData(json));
                            customerIds.add(customerId);
                        }
                    }
                }
            }
        } else {
            try
            {
                // The service returns a JSON array as text; each element becomes a row as it is,
                // so its keys are what getValue reads for the columns.
                JSONArray customers = new JSONArray(clientContext.getPort(CustomerService.class).customerSearch(customerType, text));
                for (int index = 0; index < customers.length(); index++) {
                    data.add(new RowData(customers.getJSONObject(index)));
                }
            }
            catch (Exception e)
            {
                ClientUtils.showErrorMessageDialog(e);
            }
        }
        customerSearchTableModel.setData(data);
    }
    

    public JDialog getDialog()
    {
        return optionPane.getDialog();
    }
    
    /**
     * Returns 0 when the dialog was cancelled or closed without a selection.
     */
    public int getSelectCustomerId()
    {
        return selectCustomerId;
    }

    /**
     * Columns are added in the constructor, where customerType is available, and initColumns is
     * left empty; legal customers get name, INN and OGRN, and everyone else gets full name,
     * birthday and passport.
     */
    class CustomerSearchTableModel extends BGTableModel<RowData>
    {
        public CustomerSearchTableModel(Customer.CustomerType customerType)
        {
            super(CustomerSearchTableModel.class.getName());
            addColumnId();
            if(customerType.equals(Customer.CustomerType.JUR_CUSTOMER))
            {
                addColumn("Наименование", 100, 200, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
                addColumn("ИНН", 100, 100, 100, "inn", true, HorizontalAlignmentTableCellRenderer.CENTER());
                addColumn("ОГРН", 150, 150, 150, "ogrn", true, HorizontalAlignmentTableCellRenderer.CENTER());
            } else {
                addColumn("ФИО", 100, 200, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
                addColumn("День рождения", 150, 150, 150, "birthday", true, HorizontalAlignmentTableCellRenderer.CENTER());
                addColumn("Паспорт", 100, 100, 100, "passport", true, HorizontalAlignmentTableCellRenderer.CENTER());
            }
        }

        @Override
        protected void initColumns() {}

        @Override
        public Object getValue(RowData rowData, int column) throws BGException
        {
            // "id" is read as an int (0 if missing) and every other column as a string (empty if
            // missing), so absent fields show as blank cells rather than failing.
            String identifier = getIdentifier(column);
            
            return switch (identifier){
                case "id" -> rowData.getJson().optInt(identifier);
                default -> rowData.getJson().optString(identifier);
            };
        }
    }
}
