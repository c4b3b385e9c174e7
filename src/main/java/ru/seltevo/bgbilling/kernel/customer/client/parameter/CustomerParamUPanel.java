/*
 * Lays out three panels side by side: the company fields, the director fields with a bank details
 * button, and the contacts. Every text field built through addField is kept in fields, and the
 * address area in address, so setData refreshes them together with the inherited contacts. Only
 * the contacts panel has a horizontal weight of 1, so it takes any extra width. setEnabled walks
 * nested JPanels, so their children follow the panel's state.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.JSONArray;

import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;

/**
 * Редактор параметров юрлица: the company (name, INN, KPP, OGRN, legal address), its director,
 * its bank details and its contacts.
 */
public class CustomerParamUPanel extends CustomerParamCommonPanel {

    /**
     * Holds the fields in creation order and is filled only by addField, so a field built another
     * way is not refreshed by setData.
     */
    private final List<CustomerParamTextField> fields = new ArrayList<>();

    /**
     * Stays null until getCompanyPanel runs, which is why setData checks it.
     */
    private CustomerParamTextArea address = null;

    public CustomerParamUPanel(CustomerParamPanel customerParamPanel) {
        super(customerParamPanel);
    }

    @Override
    protected void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        int x = 0;
        // x++ puts the company panel in column 0 and the director panel in column 1; the contacts
        // panel uses column 2 without an increment.
        add(getCompanyPanel(), new GridBagConstraints(x++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(getDirectorPanel(), new GridBagConstraints(x++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(getContactsPanel(true, CustomerContactType.MOBILE, CustomerContactType.PHONE, CustomerContactType.EMAIL), new GridBagConstraints(x, 0, 1, 1, 1f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getCompanyPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Организация"));
        int y = 0;
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJur.NAME.description(), 20, Customer.CustomerJur.NAME.key(), customerParamPanel));
        // Each pattern comes from client setup, with a default of exactly 10 digits for INN, 9 for
        // KPP and 13 for OGRN. For example, "1234567890" matches the default INN pattern and an
        // 11-digit value does not.
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJur.INN.description(), 20, Customer.CustomerJur.INN.key(),
                clientSetup.get("dbinfo.customer.u.inn.regexp", "^[0-9]{10}$"), customerParamPanel));
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJur.KPP.description(), 20, Customer.CustomerJur.KPP.key(),
                clientSetup.get("dbinfo.customer.u.kpp.regexp", "^[0-9]{9}$"), customerParamPanel));
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJur.OGRN.description(), 20, Customer.CustomerJur.OGRN.key(),
                clientSetup.get("dbinfo.customer.u.ogrn.regexp", "^[0-9]{13}$"), customerParamPanel));
        // A 3-row, 20-column area that gets null where the other fields get a pattern.
        address = new CustomerParamTextArea(Customer.CustomerJur.ADDRESS.description(), 3, 20, Customer.CustomerJur.ADDRESS.key(), null, customerParamPanel);
        // With gridwidth 2 the area spans the label and field columns at row 4, below the four
        // fields.
        panel.add(wrapTextArea(address), new GridBagConstraints(0, y, 2, 1, 1f, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getDirectorPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Руководитель"));
        int y = 0;
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJurDirector.POSITION.description(), 20, Customer.CustomerJurDirector.POSITION.key(), customerParamPanel));
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJurDirector.NAME.description(), 20, Customer.CustomerJurDirector.NAME.key(), customerParamPanel));
        y = addField(panel, y, new CustomerParamTextField(Customer.CustomerJurDirector.REASON.description(), 20, Customer.CustomerJurDirector.REASON.key(), customerParamPanel));

        JButton bank = new JButton("Банковские реквизиты");
        // Each click builds new editor data. The bank list is read from /customer/bank in the
        // customer JSON; when that is missing or not an array, an empty JSONArray is used, so the
        // dialog opens empty.
        bank.addActionListener(e -> {
            CustomerParamEditorData data = new CustomerParamEditorData();
            data.setCustomerParamPanel(customerParamPanel);
            data.setParameterTitle("Банковские реквизиты");
            data.setClientContext(getContext());
            Object banks = customerParamPanel.getContext().getCustomer().optQuery("/customer/bank");
            data.setData(banks instanceof JSONArray array ? array : new JSONArray());
            new CustomerParamBankEditorDialog("Редактор", data).open();
        });
        // Spans both columns below the three director fields.
        panel.add(bank, new GridBagConstraints(0, y, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Puts "title:" right aligned in column 0 and the field, stretched, in column 1 of row y, and
     * returns the next row, so 0 becomes 1.
     */
    private int addField(JPanel panel, int y, CustomerParamTextField field) {
        fields.add(field);
        panel.add(new JLabel(field.getTitle() + ":"), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
        panel.add(field, new GridBagConstraints(1, y, 1, 1, 1f, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 5), 0, 0));
        return y + 1;
    }

    /**
     * Установка данных на компоненты.
     */
    public void setData() {
        // Fields are filled first, then the address if it exists, then the contacts from the
        // superclass.
        fields.forEach(CustomerParamTextField::setData);
        if (address != null) address.setData();
        this.contacts.forEach(CustomerContactField::setData);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled changes only this panel, so the walk below reaches the children.
        super.setEnabled(enabled);
        setEnabledForContainer(this, enabled);
    }

    /**
     * Only JPanel children are descended into; any other container, such as a scroll pane, is
     * switched itself but its contents are not.
     */
    private void setEnabledForContainer(JPanel container, boolean enabled) {
        for (Component c : container.getComponents()) {
            c.setEnabled(enabled);
            if (c instanceof JPanel) {
                setEnabledForContainer((JPanel) c, enabled);
            }
        }
    }
}
