/*
 * Horizontal, non-floating toolbar that edits a bank table through four buttons sharing one
 * listener. Each press first commits any open cell edit, then creates, edits, removes one or
 * removes all ParamBankData rows. New and edited rows go through the nested BankEditorDialog,
 * which loads a bean's four text fields into inputs and writes them back on apply.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.table.BGTableModel;

@SuppressWarnings("serial")
public class ParamBankToolBar extends BGDialogToolBar {
    public ParamBankToolBar(BGUTable table, BGTableModel<ParamBankData> tableModel) {
        setOrientation(SwingConstants.HORIZONTAL);

        setDefaultButtons(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Read before editing stops, so the delete case uses the row selected at the
                // moment of the click; -1 means no row is selected.
                int n = table.getSelectedRow();

                // Commits a half-typed cell value before rows are added or removed.
                table.getDefaultEditor(table.getColumnClass(0)).stopCellEditing();

                switch (ButtonData.of(e.getActionCommand())) {
                    case NEW_ITEM:

                        // A fresh bean is filled by the dialog's doApply and added only if the
                        // dialog was applied; otherwise it is dropped and the table is unchanged.
                        ParamBankData paramBankData = new ParamBankData();
                        BankEditorDialog bankEditorDialog = new BankEditorDialog("Реквизиты банка",  paramBankData);
                        bankEditorDialog.open();

                        if (bankEditorDialog.isDoApply()) {
                            tableModel.addRow(paramBankData);
                        }

                        break;

                    case EDIT_ITEM:

                        // The selected bean is edited in place, so no row is replaced. The refresh
                        // runs after either outcome, and a cancelled dialog leaves the bean as it
                        // was, because only doApply writes to it.
                        tableModel.optSelectedRow().ifPresentOrElse(data -> {

                            BankEditorDialog bDialog = new BankEditorDialog("Реквизиты банка",  data);
                            bDialog.open();

                            tableModel.fireTableDataChanged();

                        }, () -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования"));

                        break;

                    case DELETE_ITEM:

                        // Removes the row from the backing list and then fires the matching event
                        // so the view drops it; with nothing selected the button does nothing.
                        if (n > -1) {
                            tableModel.getRows().remove(n);
                            tableModel.fireTableRowsDeleted(n, n);
                            table.repaint();
                        }

                        break;

                    case DELETE_ALL_ITEM:

                        // Asks for confirmation first; declining keeps every row.
                        if (ClientUtils.confirmDelete("все записи")) {
                            tableModel.deleteRows();
                        }

                        break;

                    default:
                        // Reached only by a command other than the four registered buttons, and
                        // shown as an error.
                        ClientUtils.showErrorMessageDialog("ОШИБКА: " + e.getActionCommand() + "???");
                }
            }
        },
                ButtonData.NEW_ITEM,
                ButtonData.EDIT_ITEM,
                ButtonData.DELETE_ITEM,
                ButtonData.DELETE_ALL_ITEM);

        setFloatable(false);
    }

    /**
     * Form dialog for one ParamBankData: the caller's own bean is shown and, on apply, overwritten
     * field by field.
     */
    class BankEditorDialog extends BGEditorDialog<ParamBankData> {

        private BGTextField bankBik = new BGTextField(30);
        /**
         * Банк.
         */
        private BGTextField bankName = new BGTextField(30);
        /**
         * Расчетный счет.
         */
        private BGTextField bankAccountR = new BGTextField(30);
        /**
         * Корреспондентский счет.
         */
        private BGTextField bankAccountC = new BGTextField(30);

        public BankEditorDialog(String _title, ParamBankData data) {
            super(_title, data);
        }

        @Override
        public void doDialogPanel() {
            panel.add(new JLabel("БИК банка:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(bankBik, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Название банка:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(bankName, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Расчетный счет:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(bankAccountR, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Корреспондентский счет:"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(bankAccountC, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

            // Inputs are filled after the layout from the caller's bean, so editing starts from
            // its current values.
            bankBik.setText(data.getBik());
            bankName.setText(data.getName());
            bankAccountR.setText(data.getAccountR());
            bankAccountC.setText(data.getAccountC());
        }

        @Override
        public boolean doApply() throws Exception {
            // All four values are copied back before super.doApply gives the result; uuid is not
            // touched here.
            data.setBik(bankBik.getText());
            data.setName(bankName.getText());
            data.setAccountR(bankAccountR.getText());
            data.setAccountC(bankAccountC.getText());

            return super.doApply();
        }
    }
}
