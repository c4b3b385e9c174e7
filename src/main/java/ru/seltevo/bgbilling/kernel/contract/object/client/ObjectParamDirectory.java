/*
 * Lists contract object parameters and lets the user create, edit and delete them. The table loads
 * rows from the "DirectoryContractObjectAttr" data source, and a double-click runs the same "edit"
 * action as the toolbar. New and edit open ObjectParamEditor, which fetches the stored parameter
 * by id, sends changes through ContractObjectService and then refreshes the list. Delete asks for
 * confirmation before calling the service, and it also refreshes. The service is fetched on first
 * use and kept for later calls.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

public class ObjectParamDirectory
    extends BGUPanel {

    private BGDataSourceTableModel tableModel;
    private ContractObjectService contractObjectService;

    public ObjectParamDirectory() {
        // Only the data source name is set here; the table itself is made in jbInit.
        this.tableModel = new BGDataSourceTableModel("DirectoryContractObjectAttr");
    }

    @Override
    protected void jbInit() {
        BGUTable table = new BGUTable(tableModel);
        // Single selection, so getSelectRow in edit and delete always has at most one row to work
        // on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click goes through the "edit" action, so it follows the same rules as
                // the edit button, including doing nothing when no row is selected.
                if (e.getClickCount() == 2) {
                    performAction("edit");
                }
            }
        });

        setLayout(new GridBagLayout());
        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Fetches the service on first use and reuses it after that, so the panel's context must be
     * ready before any action runs.
     */
    private ContractObjectService getContractObjectService() {
        if (contractObjectService == null) {
            contractObjectService = getContext().getWebService(ContractObjectService.class);
        }
        return contractObjectService;
    }

    @Override
    protected void initActions() {
        new BGActionRefresh(e -> {
            // Reloads every row from the data source, with null passed as the second argument.
            tableModel.loadData(getKernelContext(), null);
        });

        // A fresh ObjectParameterGroupAttr is treated as new, since the editor loads stored values
        // only for an id above zero.
        new BGActionNew(e -> new ObjectParamEditor("Редактор параметра объекта",
                new ObjectParameterGroupAttr()).open());

        new BGActionEdit(e -> {
            // With no row selected, edit does nothing.
            ObjectParameterGroupAttr contractObjectParam = tableModel.getSelectRow(ObjectParameterGroupAttr.class);
            if (contractObjectParam != null) {
                new ObjectParamEditor("Редактор параметра объекта", contractObjectParam).open();
            }
        });

        new BGActionDelete(e -> {
            ObjectParameterGroupAttr contractObjectParam = tableModel.getSelectRow(ObjectParameterGroupAttr.class);
            if (contractObjectParam != null) {
                // The delete runs only on YES and is followed by a refresh, so the removed row
                // leaves the table; closing the dialog counts as not YES.
                if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить параметр?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    getContractObjectService().objectParamDelete(contractObjectParam.getId());
                    performAction("refresh");
                }
            }
        });
    }

    /**
     * Dialog for one parameter: doDialogPanel fills the form, and doApply checks it, saves it and
     * reloads the list.
     */
    class ObjectParamEditor extends BGEditorDialog<ObjectParameterGroupAttr> {

        private BGUComboBox<IdTitle> type_CB = new BGUComboBox<>();
        private JCheckBox history = new JCheckBox("история");
        private BGTextField title = new BGTextField(40);
        private JTextArea comment = new JTextArea(3, 40);

        public ObjectParamEditor(String title, ObjectParameterGroupAttr data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            comment.setLineWrap(true);
            comment.setMargin(new Insets(3, 3, 3, 3));

            panel.add(new JLabel("Тип:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            panel.add(type_CB, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
            panel.add(new JScrollPane(comment), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
            panel.add(history, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));

            // These numbers are the EntitySpecAttrType codes of the parameter; the list order decides only
            // the display order and the default, "текст" with id 1.
            type_CB.setData(Arrays.asList(
                    new IdTitle(1, "текст"),
                    new IdTitle(7, "список"),
                    new IdTitle(6, "дата"),
                    new IdTitle(2, "адрес"),
                    new IdTitle(5, "флаг")));

            // The form is cleared to defaults first, so a new parameter starts with an empty title
            // and comment, the first type and history off.
            title.setText("");
            comment.setText("");
            type_CB.setSelectedIndex(0);
            history.setSelected(false);
            // For a stored parameter, the latest copy is fetched from the server and replaces
            // data, so apply saves against it.
            if (data.getId() > 0) {
                try {
                    data = getContractObjectService().objectParamGet(data.getId());
                    title.setText(data.getTitle());
                    ClientUtils.setComboBoxSelection(type_CB, data.getType());
                    comment.setText(data.getComment());
                    history.setSelected(data.isHistory());
                    // Once a parameter is saved, its type is locked, so edits can change the
                    // title, comment and history only.
                    type_CB.setEnabled(false);
                } catch (BGException e) {
                    // If the fetch fails, the error is shown and the form keeps the defaults set
                    // above.
                    ClientUtils.showErrorMessageDialog(e);
                }
            }
        }

        @Override
        public boolean doApply() throws Exception {
            // A blank title stops the apply and leaves the dialog open.
            if (Utils.isBlankString(title.getText())) {
                ClientUtils.showErrorMessageDialog("Введите название!");
                return false;
            }
            data.setTitle(title.getText());
            // A type is always selected, because doDialogPanel selects index 0 first.
            data.setType(type_CB.getSelectedItem().getId());
            data.setComment(comment.getText());
            data.setHistory(history.isSelected());
            try {
                // The same call saves new and existing parameters; the list refreshes only after
                // it succeeds.
                getContractObjectService().objectParamUpdate(data);
                performAction("refresh");
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
                return false;
            }
            // Returns true only when the update succeeds, so the dialog treats the apply as done.
            return true;
        }
    }
}
