/*
 * Builds the Swing editor for an individual customer's parameters: name and INN fields, a gender
 * button, a birthday field, a document table and a contacts panel. jbInit lays the panels out in
 * one row and creates the fields that setData later fills, so jbInit must run first. setData reads
 * the stored document type from the customer in customerParamPanel's context. It uses that type to
 * pick one of three lists of document rows, then copies each row's current value into it.
 * Double-clicking a row opens a list, text or date dialog, chosen by the row's type. On apply, a
 * dialog writes the value through customerParamPanel.updateCustomerValue and then into the row,
 * but only when the customer id is positive and the value changed.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.CalendarPanel;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Редактор параметров физика.
 */
public class CustomerParamFPanel extends CustomerParamCommonPanel {

    /**
     * These fields stay null until getF1Panel and getF1aPanel run during jbInit. setData calls
     * setData on them.
     */
    private CustomerParamDate bDate = null;
    private CustomerParamButton gender = null;
    private CustomerParamTextField inn = null;
    private CustomerParamTextField name1 = null;
    private CustomerParamTextField name2 = null;
    private CustomerParamTextField name3 = null;

    /**
     * Backs the document table. setData replaces its rows with one of the three lists below.
     */
    private DocumentParamTableModel documentParamTableModel = new DocumentParamTableModel();

    /**
     * Each list starts with the DOCUMENT_TYPE row, so the type is always the first editable row.
     * The same DocumentParam objects are reused by every setData call, which overwrites their
     * value.
     */
    List<DocumentParam> passport_rf = Arrays.asList(new DocumentParam(Customer.CustomerFizDocument.DOCUMENT_TYPE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_RF_SERIAL),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_RF_NUMBER),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_RF_CODE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_RF_WHO_GIVE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_RF_WHEN_GIVE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_RF_ADDRESS)
    );
    List<DocumentParam> passport_foreign = Arrays.asList(new DocumentParam(Customer.CustomerFizDocument.DOCUMENT_TYPE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_FOREIGN_COUNTRY),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_FOREIGN_NUMBER),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_FOREIGN_WHO_GIVE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_FOREIGN_WHEN_GIVE),
            new DocumentParam(Customer.CustomerFizDocument.PASSPORT_FOREIGN_WHEN_EXPIRE)
    );
    List<DocumentParam> residence_permit = Arrays.asList(new DocumentParam(Customer.CustomerFizDocument.DOCUMENT_TYPE),
            new DocumentParam(Customer.CustomerFizDocument.RESIDENCE_PERMIT_NUMBER),
            new DocumentParam(Customer.CustomerFizDocument.RESIDENCE_PERMIT_WHO_GIVE),
            new DocumentParam(Customer.CustomerFizDocument.RESIDENCE_PERMIT_WHEN_GIVE),
            new DocumentParam(Customer.CustomerFizDocument.RESIDENCE_PERMIT_WHEN_EXPIRE)
    );

    public CustomerParamFPanel(CustomerParamPanel customerParamPanel) {
        super(customerParamPanel);
    }

    @Override
    protected void jbInit() throws Exception {
        // Here y is used as the grid column, so the three panels sit side by side. Only the
        // contacts panel has weightx 1, so it takes any extra width.
        int y = 0;
        setLayout(new GridBagLayout());

        add(getF1Panel(), new GridBagConstraints(y++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(getF2Panel(), new GridBagConstraints(y++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(getContactsPanel(true, CustomerContactType.MOBILE, CustomerContactType.PHONE, CustomerContactType.EMAIL), new GridBagConstraints(y, 0, 1, 1, 1f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getF1Panel() {
        // Each pattern comes from clientSetup, with a default as fallback. The name defaults
        // accept spaces, hyphens and Cyrillic letters, and because of * they also accept an empty
        // string. The INN default demands exactly 12 digits.
        name1 = new CustomerParamTextField(Customer.CustomerFiz.LAST_NAME.description(), 20, Customer.CustomerFiz.LAST_NAME.key(),
                clientSetup.get("dbinfo.customer.f.fio.last.regexp", "^[ \\-А-Яа-я]*$"), customerParamPanel);
        name2 = new CustomerParamTextField(Customer.CustomerFiz.FIRST_NAME.description(), 20, Customer.CustomerFiz.FIRST_NAME.key(),
                clientSetup.get("dbinfo.customer.f.fio.first.regexp", "^[ \\-А-Яа-я]*$"), customerParamPanel);
        name3 = new CustomerParamTextField(Customer.CustomerFiz.MIDDLE_NAME.description(), 20, Customer.CustomerFiz.MIDDLE_NAME.key(),
                clientSetup.get("dbinfo.customer.f.fio.middle.regexp", "^[ \\-А-Яа-я]*$"), customerParamPanel);
        inn = new CustomerParamTextField(Customer.CustomerFiz.INN.description(), 20, Customer.CustomerFiz.INN.key(),
                clientSetup.get("dbinfo.customer.f.inn.regexp", "^[0-9]{12}$"), customerParamPanel);

        int y = 0;
        // Giving the same minimum and preferred size keeps this panel at 400x165 whatever the
        // layout offers.
        Dimension dimension = new Dimension(400,165);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setMinimumSize(dimension);
        panel.setPreferredSize(dimension);
        panel.setBorder(BorderFactory.createTitledBorder("Клиент"));

        // Labels go right-aligned in column 0 and fields stretch in column 1. y grows only after
        // each field is added, so a label and its field share a row.
        panel.add(new JLabel(name1.getTitle() + ":"), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
        panel.add(name1, new GridBagConstraints(1, y++, 1, 1, 1f, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 5), 0, 0));
        panel.add(new JLabel(name2.getTitle() + ":"), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
        panel.add(name2, new GridBagConstraints(1, y++, 1, 1, 1f, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 5), 0, 0));
        panel.add(new JLabel(name3.getTitle() + ":"), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
        panel.add(name3, new GridBagConstraints(1, y++, 1, 1, 1f, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 5), 0, 0));
        panel.add(new JLabel(inn.getTitle() + ":"), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(inn, new GridBagConstraints(1, y++, 1, 1, 1f, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // Spans both columns under the INN row to hold the gender and birthday controls.
        panel.add(getF1aPanel(), new GridBagConstraints(0, y, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

        return panel;
    }

    private JPanel getF1aPanel() {
        // A 30x26 button that shows the two given labels for the GENDER key.
        gender = new CustomerParamButton(new Dimension(30, 26), "М", "Ж", Customer.CustomerFiz.GENDER.key(), customerParamPanel);
        bDate = new CustomerParamDate(Customer.CustomerFiz.BIRTHDAY.key(), customerParamPanel);
        int x = 0;
        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel(Customer.CustomerFiz.GENDER.description() + ":"), new GridBagConstraints(x++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(gender, new GridBagConstraints(x++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // weightx 1 on this label absorbs the spare width, and its EAST anchor keeps the text next
        // to the date field.
        panel.add(new JLabel(Customer.CustomerFiz.BIRTHDAY.description() + ":"), new GridBagConstraints(x++, 0, 1, 1, 1f, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(bDate, new GridBagConstraints(x, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

        return panel;
    }
    private JPanel getF2Panel() {

        BGUTable table = new BGUTable(documentParamTableModel);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click opens an editor.
                if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    // When no row is selected the click is ignored.
                    DocumentParam documentParam = documentParamTableModel.getSelectedRow();
                    if (documentParam == null) return;
                    if ("list".equals(documentParam.data.type())) {
                        // Options for the type row come from the three document descriptors. Each
                        // key is the last '/' segment of the descriptor's key, so "a/b/c" yields
                        // "c". The description is the label.
                        List<KeyValue> values = Stream.of(
                                Customer.CustomerFizDocument.PASSPORT_RF,
                                Customer.CustomerFizDocument.PASSPORT_FOREIGN,
                                Customer.CustomerFizDocument.RESIDENCE_PERMIT).
                                map(document -> {
                                    String[] parts = document.key().split("/");
                                    return new KeyValue(parts[parts.length -1], document.description());
                                }).toList();
                        // The row's type() string picks the dialog. A type other than list, text
                        // or date opens nothing.
                        new ParamListEditor("Редактор параметра \"" + documentParam.data.description() + "\"", documentParam, values).open();
                    } else if ("text".equals(documentParam.data.type())) {
                        new ParamTextEditor("Редактор параметра \"" + documentParam.data.description() + "\"", documentParam).open();
                    } else if ("date".equals(documentParam.data.type())) {
                        new ParamDateEditor("Редактор параметра \"" + documentParam.data.description() + "\"", documentParam).open();
                    }
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Документ"));

        // The table sits in a 550x165 scroll pane that fills the titled panel.
        panel.add(BGSwingUtilites.wrapScrollPane(table, 550, 165), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 0, 0));

        return panel;
    }

    /**
     * Установка данных на компоненты.
     */
    public void setData() {
        // gender, inn and the name fields are used without a null check, so this method needs
        // jbInit to have created them first.
        gender.setData();
        if(bDate != null) bDate.setData();
        inn.setData();
        name1.setData();
        name2.setData();
        name3.setData();
        this.contacts.forEach(CustomerContactField::setData);

        // Null, empty and "passport_rf" all select the RF passport rows. Any other unmatched value
        // leaves the model's previous rows in place, and the next line refreshes them.
        Object object = customerParamPanel.getContext().getCustomer().optQuery(Customer.CustomerFizDocument.DOCUMENT_TYPE.key());
        if(object == null || "".equals(object) || "passport_rf".equals(object))  documentParamTableModel.setData(passport_rf);
        else if ("passport_foreign".equals(object)) documentParamTableModel.setData(passport_foreign);
        else if ("residence_permit".equals(object)) documentParamTableModel.setData(residence_permit);

        // Each row's value is reloaded from the customer, so rows reused from an earlier call get
        // current data.
        documentParamTableModel.getRows().forEach(row -> setParamData(row));
    }

    public void setParamData(DocumentParam documentParam) {
        // A missing value becomes "". This keeps the editors' data.value.equals calls from seeing
        // null, but only for rows that have passed through this method.
        Object object = customerParamPanel.getContext().getCustomer().optQuery(documentParam.data.key());
        String oldValue = (object == null) ? "" : String.valueOf(object);
        documentParam.value = oldValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base class is handled first, then every nested component.
        super.setEnabled(enabled);

        setEnabledForContainer(this, enabled);
    }

    /**
     * Recurses only into JPanel children. Other containers get the flag but their children are not
     * visited.
     */
    private void setEnabledForContainer(JPanel container, boolean enabled) {
        for (Component c : container.getComponents()) {
            c.setEnabled(enabled);
            if (c instanceof JPanel) {
                setEnabledForContainer((JPanel) c, enabled);
            }
        }
    }


    class DocumentParamTableModel extends BGTableModel<DocumentParam> {

        public DocumentParamTableModel() {
            // The class name is passed as the model's identifier.
            super(DocumentParamTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            // The identifiers "name" and "value" are what getValueAt matches on.
            addColumn("Параметр",100, 100, 100, "name", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Значение", 100, 200, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValueAt(DocumentParam val, int column) throws BGException {
            String identifier = getIdentifier(column);
            if("name".equals(identifier)){
                return val.data.description();
            }
            if("value".equals(identifier)){
                // The type row is matched by identity. An empty code shows the RF passport
                // description, matching setData's default, and an unknown code shows as stored.
                // Date rows stored as yyyy-MM-dd are shown as dd.MM.yyyy.
                if(val.data == Customer.CustomerFizDocument.DOCUMENT_TYPE) {
                    if("".equals(val.value) || "passport_rf".equals(val.value)) return Customer.CustomerFizDocument.PASSPORT_RF.description();
                    else if ("passport_foreign".equals(val.value)) return Customer.CustomerFizDocument.PASSPORT_FOREIGN.description();
                    else if ("residence_permit".equals(val.value)) return Customer.CustomerFizDocument.RESIDENCE_PERMIT.description();
                    else return val.value;
                } else if("date".equals(val.data.type())) return TimeUtils.format(TimeUtils.parseDate(val.value, "yyyy-MM-dd"), "dd.MM.yyyy");
                else return val.value;
            }
            // Identifiers other than name and value fall back to the base model.
            return super.getValueAt(val, column);
        }
    }

    /**
     * Dialog for the document-type row, offering the given key/description options in a
     * single-selection list.
     */
    class ParamListEditor extends BGEditorDialog<DocumentParam> {
        private List<KeyValue> values;
        private BGUList<KeyValue> list = new BGUList<>();

        public ParamListEditor(String title, DocumentParam data, List<KeyValue> values) {
            super(title, data);
            this.values = values;
        }

        @Override
        public void doDialogPanel() {
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setData(values);
            // The option whose key equals the row value is preselected. If none matches, the first
            // option is used, which assumes values is not empty.
            panel.add(BGSwingUtilites.wrapScrollPane(list, 400, 300), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 0), 0, 0));
            // установка выбранного значения
            this.list.setSelectedValue(values.stream().filter(item -> item.getKey().equals(data.value)).findFirst().orElse(values.get(0)), CustomerParamFPanel.this.getFocusTraversalKeysEnabled());
        }

        @Override
        public boolean doApply() throws Exception {
            KeyValue keyValue = list.getSelectedValue();
            // Saves only when an option is selected, the customer id is positive and the key
            // differs from the current one. The customer is updated before the row, so if
            // updateCustomerValue throws, the row keeps its old value.
            if (keyValue != null && customerParamPanel.getContext().getCustomerId() > 0 && !keyValue.getKey().equals(data.value)) {
                customerParamPanel.updateCustomerValue(data.data.key(), keyValue.getKey());
                // Only this row's value changes. The table switches to the other document's rows
                // only on the next setData.
                data.value = keyValue.getKey();
                return true;
            }
            return false;
        }
    }

    /**
     * Free-text dialog for rows of type text.
     */
    class ParamTextEditor extends BGEditorDialog<DocumentParam> {
        private JTextField field = new JTextField(40);

        public ParamTextEditor(String title, DocumentParam data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            panel.add(field, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 0), 0, 0));
            // Starts from the stored value. data.value is expected to be set by setParamData.
            field.setText(data.value);
        }

        @Override
        public boolean doApply() throws Exception {
            String value = field.getText();
            // data.value must not be null here because equals is called on it. The save rules
            // match the list editor's.
            if (value != null && customerParamPanel.getContext().getCustomerId() > 0 && !data.value.equals(value)) {
                customerParamPanel.updateCustomerValue(data.data.key(), value);
                data.value = value;
                return true;
            }
            return false;
        }
    }

    class ParamDateEditor extends BGEditorDialog<DocumentParam> {

        /**
         * Calendar control that the date dialog reads and writes in yyyy-MM-dd form.
         */
        private CalendarPanel controlPanelDate = new CalendarPanel();

        public ParamDateEditor(String title, DocumentParam data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            panel.add(controlPanelDate, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 0), 0, 0));
            // установка сохранённой даты
            controlPanelDate.setCalendar(TimeUtils.parseCalendar(data.value, "yyyy-MM-dd"));
        }

        @Override
        public boolean doApply() throws Exception {
            // A null calendar saves nothing, and neither does a customer id that is not positive.
            Calendar value = controlPanelDate.getCalendar();
            if (value != null && customerParamPanel.getContext().getCustomerId() > 0) {
                // The date is formatted into the stored yyyy-MM-dd form so the change check
                // compares like with like.
                String valueStr = TimeUtils.format(value, "yyyy-MM-dd");
                if (!data.value.equals(valueStr)) {
                    customerParamPanel.updateCustomerValue(data.data.key(), valueStr);
                    data.value = valueStr;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Pairs a document descriptor with its current string value. value stays null until
     * setParamData fills it.
     */
    class DocumentParam {
        private Customer.CustomerFizDocument data;
        private String value;

        public DocumentParam(Customer.CustomerFizDocument data) {
            this.data = data;
        }
    }

}
