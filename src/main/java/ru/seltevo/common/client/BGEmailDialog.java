/*
 * Modal dialog that lets the user pick e-mail addresses from a check list and type or paste extra
 * ones, then hands the combined comma-separated string to listeners. A caller fills the list with
 * setEmailList or loadEmailListFromContractParameter, registers a property change listener for
 * "selectEmail" and then shows the dialog; because the dialog is modal, the listener has to be in
 * place before it is shown. On OK the checked titles and the typed lines are merged into one
 * string and fired as the new value. OK with nothing chosen shows an error and keeps the dialog
 * open, while any other button closes it without firing.
 */
package ru.seltevo.common.client;

import seltevo.billing.module.common.BGDialog;
import seltevo.billing.module.common.BGTextArea;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.list.BGUCheckList;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class BGEmailDialog extends BGDialog {
    //компоненты
    private BGTextArea writeEmail = new BGTextArea(3, 20);
    /**
     * Each item's title holds an address and its id is 0 (see setEmailList), so only the title is
     * read back on OK.
     */
    private BGUCheckList<IdTitle> emailCheckList =  new BGUCheckList<>();
    private BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();

    /**
     * Components are built before pack so their preferred sizes set the window size, and centring
     * comes last, once that size is known.
     */
    public BGEmailDialog() {
        jbInit();
        pack();
        moveWindowToCenterScreen();
    }

    private void jbInit() {
        // Поле для списка email-адресов
        emailCheckList.setMinimumSize(new Dimension(500, 150));
        emailCheckList.setPreferredSize(new Dimension(500, 150));

        // Поле для занесения дополнительных адресов
        writeEmail.setFont(new java.awt.Font("Dialog", 0, 12));
        writeEmail.setEmptyText("Для дополнительныйх e-mail\n(по одному на строку).");

        // Кнопка вставки данных из буфера обмена
        BGButton pasteButton = new BGButton();
        pasteButton.setIcon(ClientUtils.getIcon("paste.png"));
        pasteButton.setToolTipText("Вставить из буфера");
        // Appends the clipboard's plain text to the extra-address area. A line break is added
        // first when the existing text does not already end with one, so pasted text starts on its
        // own line. An empty clipboard does nothing, and a clipboard without a string flavor or a
        // failed read only prints the stack trace.
        pasteButton.addActionListener(event -> {
            Transferable clipboardContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if(clipboardContents != null) {
                try {
                    Object data = clipboardContents.getTransferData(DataFlavor.stringFlavor);
                    if(data != null && data instanceof String) {
                        String txt = writeEmail.getText();
                        if(!txt.isEmpty() && !txt.endsWith("\n"))
                            writeEmail.append("\n");
                        writeEmail.append(data.toString());
                    }
                }
                catch (UnsupportedFlavorException e) { e.printStackTrace(); }
                catch (IOException e) { e.printStackTrace(); }
            }
        });

        // Панель кнопок вставки, OK и Отмены
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.add(pasteButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Weight 1 on this column takes all extra width, so with EAST anchoring the OK/Cancel
        // panel sits at the right while the paste button stays at the left.
        bottomPanel.add(okCancelPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

        okCancelPanel.addActionListener(e -> {
            if(e.getActionCommand() == BGButtonPanelOkCancel.OK.command) {
                StringBuilder sb = new StringBuilder();

                // Checked addresses joined with commas; this is empty when nothing is checked.
                sb.append(Utils.toString(emailCheckList.getSelected().stream().map(item -> item.getTitle()).toList(), ","));
                if(Utils.notBlankString(writeEmail.getText())) {
                    sb.append(",");
                    // Each line break becomes ", ". Example: with nothing checked and the text
                    // "a@x\nb@y", the builder holds ",a@x, b@y" at this point.
                    sb.append(writeEmail.getText().replaceAll("\n\r|\r|\n", ", "));
                }
                // Strips the leading commas and spaces left by an empty selection, so the example
                // above becomes "a@x, b@y".
                String email = sb.toString().replaceAll("^[, ]*", "");
                // Returns before the close steps below, leaving the dialog open for another try.
                if(Utils.isBlankString(email)) {
                    ClientUtils.showErrorMessageDialog("Не указан ни один e-mail!");
                    return;
                }

                // The old value is "" and the new one is not blank, so the event reaches the
                // listeners.
                firePropertyChange("selectEmail", "", email);
            }
            // Reached after a successful OK and after any other button action, so Cancel closes
            // without firing.
            setVisible(false);
            dispose();
        });

        // Добавляем элементы управления
        JScrollPane scrollPane = new JScrollPane(writeEmail);
        scrollPane.setMinimumSize(new Dimension(500, 60));
        scrollPane.setPreferredSize(new Dimension(500, 60));
        JPanel panel = new JPanel(new GridBagLayout());
        // Only the check list has vertical weight, so it takes any extra height when the dialog
        // grows, while the text area keeps its 60-pixel preferred height.
        panel.add(emailCheckList, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(new JLabel("Другой e-mail:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(bottomPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        setModal(true);
        setTitle("Выбор e-mail");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setContentPane(panel);
    }

    /**
     * Null or empty input leaves the current list as it is rather than clearing it. Each address
     * becomes an item with id 0 and the address as its title.
     */
    public void setEmailList(List<String> emailList) {
        if(emailList != null && emailList.size() > 0) {
            List<IdTitle> data = new ArrayList<>();
            for (String email : emailList)
                data.add(new IdTitle(0, email));
            emailCheckList.setData(data);
        }
    }

    /**
     * Collects contacts from the contract's e-mail parameters: all of them when parameterId is
     * below 1, otherwise only the one with that id. It then appends the customer e-mails for the
     * contract and loads the result into the check list. Any failure shows an error dialog and
     * leaves the list unchanged.
     */
    public void loadEmailListFromContractParameter(int contractId, int parameterId) {
        try {
            // Заносим данные
            List<String> list = new ArrayList<>();
            Map<Integer, EntityAttr> map = getContext().getPort(ContractService.class)
                    .contractParameterMapByType(contractId, EntitySpecAttrType.EMAIL.getCode()).getMap();
            map.forEach((id, attr) -> {
                // The map comes from a query by the e-mail attribute type, which the cast to
                // EntityAttrEmail relies on; null attributes are skipped.
                if(attr != null && (parameterId < 1 || id == parameterId))
                    list.addAll(((EntityAttrEmail)attr).getContactList().stream()
                            .map(contact -> contact.toString()).collect(Collectors.toList()));
            });
            list.addAll(getContext().getPort(CustomerService.class).customerEmails(0, contractId));
            setEmailList(list);
        }
        catch (Exception ex) { ClientUtils.showErrorMessageDialog(ex); }
    }
}
