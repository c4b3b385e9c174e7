/*
 * Shared base for the customer parameter panels. It builds read-only contact rows with edit
 * buttons, registers the editor actions those buttons run, and wraps text areas with a history
 * button. getContactsPanel creates a CustomerContactField for each contact type, records it in
 * contacts, and adds a ContactEditButton. That button takes its action from the panel's action map
 * by a key built from the type name, so those keys must match the names registered in initActions.
 * Contact values come from the customer JSON in the customer panel's context through
 * getContactData, both for filling the fields and for seeding the editor dialogs.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.common.client.AbstractBGUPanel;

/** Родительский класс для panel для клиентов */
public abstract class CustomerParamCommonPanel extends BGUPanel {
    /** Парент панель для клиентов */
    protected CustomerParamPanel customerParamPanel;
    /** Настройки обработчика */
    protected ClientSetup clientSetup = ClientSetup.getInstance();
    /** Список контактов */
    protected List<CustomerContactField> contacts = new ArrayList<>();

    /**
     * Конструктор
     * @param customerParamPanel panel для клиентов
     */
    protected CustomerParamCommonPanel(CustomerParamPanel customerParamPanel) {
        super();
        // The parent panel is assigned before init() runs, so any code started by init that reads
        // this field sees the panel rather than null.
        this.customerParamPanel = customerParamPanel;
        init();
    }

    /**
     * Создание панели контактов
     * @param showBorder    показывать ли границу
     * @param customerContacts   массив контактов для отображения на панели
     * @return возвращает готовую панель контактов
     */
    protected JPanel getContactsPanel(boolean showBorder, CustomerContactType... customerContacts) {
        // The rows go into an inner panel inside a borderless scroll pane with a preferred size of
        // 100 by 100, so a long contact list scrolls instead of growing the outer panel.
        JPanel panelWithContants = new JPanel(new GridBagLayout());
        JScrollPane scrollPane = new JScrollPane(panelWithContants);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setPreferredSize(new Dimension(100, 100));
        JPanel contactPanel = new JPanel(new GridBagLayout());
        contactPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        if (showBorder) {
            contactPanel.setBorder(BorderFactory.createTitledBorder("Контакты"));
        }
        // gridy numbers the rows. Each contact type gets one row: an icon in column 0, the text
        // field in column 1, taking the extra width, and the edit button in column 2.
        int gridy = 0;
        for (CustomerContactType contactType : customerContacts) {
            CustomerContactField customerContactField = new CustomerContactField(contactType);
            // Every created field is kept in contacts, so later code can refresh all shown
            // contacts. Repeated calls keep adding to the same list.
            contacts.add(customerContactField);
            // Если контакт описан тогда задаем свою иконку
            String icon = contactType != null ? "customer_" + contactType.name().toLowerCase() + ".png" : "";
            panelWithContants.add(new JLabel(ClientUtils.getIcon(icon)),
                    new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
            panelWithContants.add(customerContactField,
                    new GridBagConstraints(1, gridy, 1, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
            panelWithContants.add(new ContactEditButton(contactType),
                    new GridBagConstraints(2, gridy, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            gridy++;
        }
        // The glue row after the last contact has a vertical weight of 1.0 and takes up the spare
        // height, so the contact rows stay at the top of the scroll area.
        panelWithContants.add(Box.createGlue(),
                new GridBagConstraints(0, gridy, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panelWithContants.revalidate();
        panelWithContants.repaint();
        return contactPanel;
    }

    /**
     * Описываем действия при нажатии на кнопку контакта
     */
    @Override
    protected void initActions() {
        // Действие при нажатии на кнопку редактирования e-mail
        new AbstractBGUPanel.BGDefaultAction("contact.editor.email", "", e -> {
            // Each action builds a fresh editor data object with the parent panel, the contact
            // type, a title, the client context and the current contact array, then opens the
            // matching dialog. Registering under contact.editor.email lets a ContactEditButton for
            // EMAIL find this action.
            CustomerParamEditorData paramEditorData = new CustomerParamEditorData();
            paramEditorData.setCustomerParamPanel(customerParamPanel);
            paramEditorData.setContactType(CustomerContactType.EMAIL);
            paramEditorData.setParameterTitle("E-mail");
            paramEditorData.setClientContext(getContext());
            paramEditorData.setData(getContactData(CustomerContactType.EMAIL));
            CustomerParamEmailEditorDialog emailEditorDialog =
                    new CustomerParamEmailEditorDialog("Редактор", paramEditorData);
            emailEditorDialog.open();
        });

        // Действие при нажатии на кнопку редактирования мобильного телефона
        new AbstractBGUPanel.BGDefaultAction("contact.editor.mobile", "", e -> {
            CustomerParamEditorData paramEditorData = new CustomerParamEditorData();
            paramEditorData.setCustomerParamPanel(customerParamPanel);
            paramEditorData.setContactType(CustomerContactType.MOBILE);
            paramEditorData.setParameterTitle("Мобильный телефон");
            paramEditorData.setClientContext(getContext());
            paramEditorData.setData(getContactData(CustomerContactType.MOBILE));
            // The phone formats are fetched from the contract parameter service on every click,
            // before the dialog is built, and passed to the phone editor as a string.
            String phoneFormats = getContext()
                    .getWebService(ContractParameterService.class, 0).paramPhoneFormats();
            CustomerParamPhoneEditorDialog phoneEditorDialog =
                    new CustomerParamPhoneEditorDialog("Редактор", paramEditorData, phoneFormats);
            phoneEditorDialog.open();
        });

        // Действие при нажатии на кнопку редактирования стационарного телефона
        new AbstractBGUPanel.BGDefaultAction("contact.editor.phone", "", e -> {
            // This action matches the one for mobile numbers except for the type, the title and
            // the action key. Both pass the service's phone formats to
            // CustomerParamPhoneEditorDialog.
            CustomerParamEditorData paramEditorData = new CustomerParamEditorData();
            paramEditorData.setCustomerParamPanel(customerParamPanel);
            paramEditorData.setContactType(CustomerContactType.PHONE);
            paramEditorData.setParameterTitle("Стационарный телефон");
            paramEditorData.setClientContext(getContext());
            paramEditorData.setData(getContactData(CustomerContactType.PHONE));
            String phoneFormats = getContext().getWebService(ContractParameterService.class, 0)
                            .paramPhoneFormats();
            CustomerParamPhoneEditorDialog phoneEditorDialog =
                    new CustomerParamPhoneEditorDialog("Редактор", paramEditorData, phoneFormats);
            phoneEditorDialog.open();
        });
    }

    /**
     * Подготовка данных, необходимых для работы редактора
     * @param contactType обработчик контактов для конкретной панели
     * @return возвращает массив данных контактов обработчика
     */
    private JSONArray getContactData(CustomerContactType contactType) {
        // Reads the contact block from the customer JSON. If it is missing or is not an object, an
        // empty object is used, so the lookup below cannot fail on it.
        Object obj = customerParamPanel.getContext().getCustomer().optQuery("/customer/contact");
        JSONObject cont = obj instanceof JSONObject jo ? jo : new JSONObject();
        // The array is looked up by the lowercased type name; for example, MOBILE reads the mobile
        // key. A missing array gives a new empty one, so callers never receive null.
        return Optional.ofNullable(cont.optJSONArray(contactType.name().toLowerCase())).orElse(new JSONArray());
    }

    /**
     * Создание области для отображения методом создания обертки
     * @param customerParamTextArea поле по работе с областью
     * @return возвращает готовую панель
     */
    protected JPanel wrapTextArea(CustomerParamTextArea customerParamTextArea) {
        // Width is fixed at 300, and height is the text area's preferred height plus 3. For
        // example, an area 48 pixels high gives a 300 by 51 scroll pane, set as both the minimum
        // and the preferred size.
        Dimension dimension = new Dimension(300, customerParamTextArea.getPreferredSize().height + 3);
        // Поле области
        JScrollPane scrollPane = new JScrollPane(customerParamTextArea);
        scrollPane.setMinimumSize(dimension);
        scrollPane.setPreferredSize(dimension);
        // Кнопка вызова окна истории
        JButton button = new JButton(ClientUtils.getIcon("dots"));
        // The history button is held to 21 by 12 so it fits beside the label without making the
        // title row taller.
        button.setPreferredSize(new Dimension(21, 12));
        button.setMaximumSize(new Dimension(21, 12));
        // Событие нажатия кнопки
        button.addActionListener(e -> new CustomerParamHistoryDialog(
                customerParamTextArea.getTitle(), customerParamTextArea.getFieldKey(), customerParamPanel));
        // Оборачиваем всё в панель
        JPanel panel = new JPanel(new GridBagLayout());
        // The label has a horizontal weight of 1.0 and hugs the west side, so the history button
        // in column 1 stays at the right end of the title row.
        panel.add(new JLabel(customerParamTextArea.getTitle() + ":"),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(button,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        // The scroll pane goes in the next row and spans both columns, under the label and the
        // button.
        panel.add(scrollPane,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    /**
     * Контекстное меню поля контакта с вызовом окна истории изменений
     */
    class CustomerContactMouseAdapter extends MouseAdapter {
        CustomerContactType contactType;

        /**
         * Keeps the contact type so the history dialog opened from the menu can be given its
         * description and key.
         */
        public CustomerContactMouseAdapter(CustomerContactType contactType) {
            this.contactType = contactType;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a right click opens the menu. A new one-item popup is built on every click and
            // shown at the pointer position.
            if (SwingUtilities.isRightMouseButton(e)) {
                JMenuItem menuItem = new JMenuItem("История изменений");
                menuItem.addActionListener(ae -> new CustomerParamHistoryDialog(
                        contactType.description, contactType.key, customerParamPanel));
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(menuItem);
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Класс работы с полями контактов
     */
    class CustomerContactField extends JTextField {
        // Группа контактов
        private CustomerContactType contactType;

        /**
         * Конструктор
         */
        public CustomerContactField(CustomerContactType contactType) {
            this.contactType = contactType;
            // The background is read before setEditable(false) and set again after it, so the
            // read-only field keeps its editable colour rather than the look and feel's colour for
            // read-only fields.
            Color bgColor = this.getBackground();
            this.setEditable(false);
            this.setBackground(bgColor);
            addMouseListener(new CustomerContactMouseAdapter(contactType));
        }

        /**
         * Заполнение поля
         */
        public void setData() {
            // Rebuilds the text from the current customer JSON each time it is called; the field
            // keeps no contact values of its own.
            JSONArray array = getContactData(contactType);
            StringBuilder txt = new StringBuilder();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Each entry's value is joined with "; " after the first; for example, two
                    // entries a and b show as "a; b".
                    txt.append(txt.length() > 0 ? "; " : "").append(object.optString("value"));
                }
            }
            this.setText(txt.toString());
        }
    }

    /** Обработчик кнопок редактирования контактов */
    class ContactEditButton extends JButton {

        /**
         * Builds the action key from the lowercased type name, such as contact.editor.phone for
         * PHONE. Setting the icon after the action keeps the edit icon on the button.
         */
        public ContactEditButton(CustomerContactType contactType) {
            this.setMargin(new Insets(0, 3, 0, 3));
            // Действие берется из карты действий панели, а не самой кнопки
            this.setAction(CustomerParamCommonPanel.this.getActionMap()
                    .get("contact.editor." + contactType.name().toLowerCase()));
            this.setIcon(ClientUtils.getIcon("edit"));
        }
    }
}
