/*
 * Edits a contract's phone-list parameter in a dialog whose one table is shared by a toolbar and a
 * custom cell editor. doDialogPanel lays out the panel and loads the contacts, either from
 * data.value or from ContractService. It then appends an empty row for typing a new number, and it
 * creates the cell editor, so it must run before doApply. doApply commits any open edit and
 * collects the non-blank rows into an EntityAttrPhone. Depending on the entity type, it then sends
 * that object to the server or keeps it in data.value. The nested PhonePopup lists prefixed
 * variants of a typed number under a text field, for choosing with the keyboard.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import jakarta.xml.ws.Holder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.event.UpdateContractEmailEvent;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.PhoneUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

@SuppressWarnings("serial")
public class ContractParamPhoneEditorDialog
extends BGEditorDialog<ContractParamEditorData> {

    private static final int FONT_SIZE = 14;

    /**
     * Format string passed to the cell editor and to PhoneUtils.getPhones; the constructor
     * replaces this empty default.
     */
    private String formats = "";
    /**
     * Length limit passed to the cell editor and used by PhonePopup.getPhone; at -1, Math.max
     * there makes long numbers cut to 11 characters.
     */
    private int customLengthNumber = -1;

    private ParamPhoneTableModel tableModel = new ParamPhoneTableModel();
    /**
     * The toolbar gets this same table and model, so rows it adds or removes are the rows doApply
     * reads.
     */
    private BGUTable table = new BGUTable(tableModel);

    private ParamPhoneToolBar toolBar = new ParamPhoneToolBar(table, tableModel);
    private ParamPhoneTableCellEditor cellEditor;


    public ContractParamPhoneEditorDialog(String _title, ContractParamEditorData data, String formats) {

        super(_title, data);

        this.formats = formats;
    }

    @Override
    public void doDialogPanel() {

        // Created here rather than as a field initializer, because initializers run before the
        // constructor assigns formats and would see the empty default.
        cellEditor = new ParamPhoneTableCellEditor(table, FONT_SIZE, customLengthNumber, formats);
        table.setDefaultEditor(table.getColumnClass(0), cellEditor);
        table.setRowHeight(22);
        table.setFont(new Font(Font.DIALOG, Font.PLAIN, FONT_SIZE));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        panel.add(new BGTitleLabel(data.parameterTitle), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(toolBar, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 300), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // Clears rows left from an earlier call, so contacts are not listed twice.
        tableModel.deleteRows();

        try {

            // A value already held in data, such as one stored by doApply for a new contract, is
            // reused; otherwise the saved parameter is fetched for this contract.
            EntityAttrPhone attrPhone = data.value != null ? (EntityAttrPhone)data.getValue() :
                (EntityAttrPhone)data.clientContext.getWebService(ContractService.class, 0).contractParameterGet(data.contractId, data.parameterId);

            if (attrPhone != null)
            {
                attrPhone.getContactList().forEach(a -> tableModel.addRow(new ParamPhoneData(a.getPhone(), a.getComment())));
            }

            // Appended even when nothing was loaded, giving a blank row to type a new number into.
            tableModel.addRow(new ParamPhoneData("", ""));
        }
        catch (Exception ex) {

            // On a failed load the error is shown, and the table keeps whatever rows were added
            // before the failure, possibly without the blank row.
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    @Override
    public boolean doApply() throws Exception {

        // Commits a value still being typed into a cell, so the row list read below includes it.
        cellEditor.stopCellEditing();

        EntityAttrPhone attrPhone = new EntityAttrPhone(data.contractId, data.parameterId);

        // Every row with a phone is sent; rows left without a phone, such as the blank trailing row, are skipped.
        tableModel.getRows().forEach(a -> {
            if (a.getPhone() != null && !a.getPhone().trim().isEmpty()) {
                attrPhone.addContact(a.getPhone(), a.getComment());
            }
        });

        // Entity types other than these two leave both the server and data.value untouched, but
        // the method still returns true.
        switch(data.entityType) {

        case CONTRACT_PARAMETER:

            data.clientContext.getWebService(ContractService.class, 0).contractParameterPhoneUpdate(data.contractId, attrPhone);
            EventBus.publish(new UpdateContractTreeEvent(0, data.contractId));
            EventBus.publish(new UpdateContractEmailEvent(data.contractId, data.parameterId));

            break;

        case NEW_CONTRACT_PARAMETER:

            // For a contract not yet saved, the result is kept in data.value; an empty contact
            // list is stored as null rather than as an empty attribute.
            data.value = (attrPhone.getContactList() != null && !attrPhone.getContactList().isEmpty()) ? attrPhone : null;

            break;
        }

        return true;
    }


    /**
     * Popup panel with one label per comma-separated prefix: update rewrites the label texts from
     * the typed digits, selectedMove highlights one label, and select copies it into the field.
     */
    class PhonePopup extends JPanel {

        /**
         * Highlighted label position; it stays -1 until selectedMove runs, and while it is -1
         * select does nothing.
         */
        private int index = -1;
        private Popup popup;
        private String[] prefix = null;
        private List<JLabel> labels = new ArrayList<>();
        private BGTextField phoneField;
        private Color color = new Color(240, 240, 240);
        private Color selectedColor = new Color(200, 200, 255);

        PhonePopup(BGTextField phoneField, String prefixs) {

            super(new GridBagLayout());

            setBackground(color);
            this.phoneField = phoneField;

            int gridy = 0;
            int height = 0;

            if (prefixs != null)
            {
                // For example "7,8" gives two labels in rows 0 and 1; prefix keeps the same order
                // as labels, which update relies on.
                prefix = prefixs.split(",");

                for (String p : prefix) {

                    JLabel label = new JLabel(p);
                    label.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
                    label.setOpaque(true);
                    label.setBackground(color);
                    labels.add(label);

                    add(labels.get(gridy), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                    height += label.getPreferredSize().height;
                }
            }

            // Width follows the field's current width and height is the sum of the label heights,
            // so a null prefix string gives a zero-height panel.
            setPreferredSize(new Dimension(phoneField.getSize().width, height));
        }

        Popup getPopup() {

            // Created once, just below the field's on-screen position; later calls return the same
            // popup even if the field has moved.
            if (popup == null) {

                Point p = phoneField.getLocationOnScreen();

                PopupFactory popupFactory = PopupFactory.getSharedInstance();

                popup = popupFactory.getPopup(phoneField, this, p.x, p.y + phoneField.getSize().height);
            }

            return popup;
        }

        void update(String text) {

            Holder<Integer> i = new Holder<>(0);

            labels.forEach(e -> {

                e.setText(getPhone(prefix[i.value], text));
                i.value++;
            });
        }

        void select() {

            if (index > -1) {

                phoneField.setText(labels.get(index).getText());

                // popup is used directly, so getPopup must have been called before a selection is
                // confirmed.
                popup.hide();
            }
        }

        private String getPhone(String prefix, String value) {

            // Example: prefix "7" with input "(912) 345-67-89" gives "79123456789", 11 characters,
            // so neither cut below applies.
            String phoneText = prefix + value.replaceAll("[^\\d]", "");

            // Longer results are cut to the larger of 11 and customLengthNumber; with -1,
            // "791234567890" becomes "79123456789".
            if (phoneText.length() > 11 && phoneText.length() > customLengthNumber) {

                phoneText = phoneText.substring(0, Math.max(11, customLengthNumber));
            }

            if (phoneText.length() > 14)
            {
                phoneText = phoneText.substring(0, 14);
            }

            // The digits are wrapped in a one-number EntityAttrPhone, so PhoneUtils can apply the
            // dialog's formats to produce the label text.
            return PhoneUtils.getPhones(new EntityAttrPhone(0, 0, phoneText, ""), formats);
        }


        void selectedMove(int step) {

            // Moves the highlight with wrap-around: with 3 labels, -1 from index 0 goes to 2 and
            // +1 from 2 goes back to 0; from the initial -1, +1 lands on 0.
            index += step;

            if (index < 0)
            {
                index = labels.size() - 1;
            }
            else
            if (index > labels.size() - 1)
            {
                index = 0;
            }

            labels.forEach(e -> e.setBackground(color));

            labels.get(index).setBackground(selectedColor);
        }
    }
}
