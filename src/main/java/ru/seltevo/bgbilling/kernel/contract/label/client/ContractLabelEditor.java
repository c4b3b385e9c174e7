/*
 * A Swing panel for viewing and editing the contract label tree. It loads the whole tree from
 * ContractLabelService into a ContractLabelTree. The user can add, edit, delete and lock labels
 * from a right-click menu, by double-clicking, or through action names passed to performAction.
 * Every change is written through the service, and then the tree is reloaded from it, so the tree
 * keeps no edits of its own. The node field holds the item handed to LabelEditorDialog. The
 * dialog's doApply saves the title and comment and can promote the parent to LABEL, while
 * deleteItem demotes a parent back to LABEL_ITEM when it loses its last child.
 */
package ru.seltevo.bgbilling.kernel.contract.label.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.common.Utils;

/**
 * Редактор дерева меток или группы договоров
 */
public class ContractLabelEditor extends BGUPanel {

    /**
     * The item currently open in LabelEditorDialog: a fresh item with id 0 when set by addItem, or
     * the selected tree item itself when set by editItem.
     */
    private ContractLabelItem node = null;
    private ContractLabelTree labelTree = new ContractLabelTree(false, true, true);

    //WS интерфейс для работы с метками и группами договоров.
    private ContractLabelService contractLabelService;

    private JPanel tablePanel = new JPanel();
    private JPopupMenu popupMenu = new JPopupMenu();
    /**
     * Its only effect is to toggle the id tags in the tree through switchVisibleIdLabels.
     */
    private JCheckBox showHideLabelIds = new JCheckBox("Показать/скрыть ID меток договоров");

    /**
     * The tree's own popup is switched off, so showPopupMenu supplies the only context menu.
     * Drag-and-drop reordering is bound to the service, and the tree is filled before it goes into
     * its scroll pane above the id checkbox.
     */
    protected void jbInit() throws Exception {
        labelTree.setPopupMenu(null);
        labelTree.enableSortableDnD(getContractLabelService());
        setData();
        tablePanel.setLayout(new GridBagLayout());
        tablePanel.add(new JScrollPane(labelTree), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        tablePanel.add(showHideLabelIds, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        labelTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A row counts as selected when the tree reports at least one selected id. This is
                // computed before branching so that the popup can choose its entries from it.
                boolean isSelectedRow = labelTree.getSelectedIds().size() > 0;
                if (SwingUtilities.isRightMouseButton(e)) {
                    showPopupMenu(e, isSelectedRow);
                } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    editItem();
                } else if (SwingUtilities.isLeftMouseButton(e) && !isSelectedRow) {
                    labelTree.clearSelection();
                }
            }
        });
        showHideLabelIds.addActionListener(e -> labelTree.switchVisibleIdLabels());

        setLayout(new GridBagLayout());
        add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Edit and delete first require a selection, and delete also refuses LABEL items, which are
     * categories that must be emptied first. False is returned only when one of these checks
     * fails. Unknown action names fall through the switch and still return true, and a BGException
     * from the service is shown in a dialog instead of being thrown, after which true is returned.
     */
    @Override
    public boolean performAction(String action) {
        try {
            ContractLabelItem selectedItem = labelTree.getSelectedItem();
            if ("editItem".equals(action) || "deleteItem".equals(action)) {
                if (selectedItem == null) {
                    ClientUtils.showErrorMessageDialog("Не выбрана метка");
                    return false;
                }
            }

            // For deleteItem, selectedItem cannot be null here, because the check above has
            // already returned in that case.
            if ("deleteItem".equals(action) && ContractLabelType.LABEL.equals(selectedItem.getContractLabelType())) {
                ClientUtils.showErrorMessageDialog("Очистите категорию для её удаления");
                return false;
            }

            switch (action) {
                case "refresh":
                    labelTree.setData(getContractLabelService().getContractLabelTreeItemList(-1, false));
                    break;
                case "newItem":
                    // With nothing selected, the new label goes under parent 100. With a LABEL
                    // selected, it goes under that item. Any other selected type adds nothing.
                    if(selectedItem == null) {
                        addItem(false, 100);
                    } else if(selectedItem.getContractLabelType().equals(ContractLabelType.LABEL)) {
                        addItem(false, selectedItem.getId());
                    }
                    break;
                case "editItem":
                    if (selectedItem != null) {
                        if (ContractLabelType.LABEL.equals(selectedItem.getContractLabelType()) || ContractLabelType.LABEL_ITEM.equals(selectedItem.getContractLabelType())) {
                            editItem();
                        }
                    }
                    break;
                case "deleteItem":
                    if (selectedItem != null) {
                        // Only LABEL_ITEM entries reach deleteItem through this action; selected
                        // group rows are ignored without a message.
                        if (ContractLabelType.LABEL_ITEM.equals(selectedItem.getContractLabelType())) {
                            deleteItem();
                        }
                    }
                    break;
            }
        } catch (BGException e) {
            ClientUtils.showErrorMessageDialog(e);
        }
        return true;
    }

    /**
     * Used by the popup's add entry. Parent id 1 is not above 1, so the two-argument addItem falls
     * back to the selected item's id, or to 100 when nothing is selected.
     */
    private void addItem(boolean isCategory) {
        addItem(isCategory, 1);
    }

    /**
     * Prepares a new item with id 0 and opens the editor dialog on it; nothing is saved until the
     * dialog applies. A category gets parentId when it is positive, otherwise 1. A label gets
     * parentId when it is above 1, otherwise the selected item's id, otherwise 100. For example,
     * addItem(false, 57) uses 57, while addItem(false, 1) with item 12 selected uses 12.
     */
    private void addItem(boolean isCategory, int parentId) {
        node = new ContractLabelItem();
        node.setId(0);
        if (isCategory) {
            node.setContractLabelType(ContractLabelType.LABEL);
            node.setParentId(parentId > 0 ? parentId : 1);
        } else {
            node.setContractLabelType(ContractLabelType.LABEL_ITEM);
            ContractLabelItem parentItem = labelTree.getSelectedItem();
            int parent = parentId > 1 ? parentId : parentItem != null ? parentItem.getId() : 100;
            node.setParentId(parent);
        }
        new LabelEditorDialog("Добавление метки", node).open();
    }

    /**
     * Opens the dialog on the selected tree object itself, so the dialog's setters change that
     * object before it is saved. Item 1 is refused, and so is any child of item 1.
     */
    public void editItem() {
        node = labelTree.getSelectedItem();
        if (node == null || node.getId() == 1) {
            ClientUtils.showErrorMessageDialog("Выберите строку для редактирования");
            return;
        }
        if (node.getParentId() == 1) {
            ClientUtils.showErrorMessageDialog("Для редактирования групп перейдите в \"Договоры - группы\"");
            return;
        }
        new LabelEditorDialog("Редактирование метки", node).open();
    }

    /**
     * Deletes the selected item after up to three confirmations. The first is always asked. The
     * second is asked only when the service reports contracts that carry the label. The third is
     * asked only when the item has children. The tree is reloaded only after something was
     * actually removed.
     */
    private void deleteItem() {
        ContractLabelItem contractLabelItem = labelTree.getSelectedItem();
        try {
            if (!ClientUtils.confirm("Удалить выбранную метку?", "Удаление")) {
                return;
            }
            // A count of 0 skips the second prompt; a count of 3, for example, is inserted into
            // the warning text as 3.
            int contractsWithLabel = getContractLabelService().getContractCountByLabel(contractLabelItem.getId());
            if (contractsWithLabel > 0) {
                if (!ClientUtils.confirm("Удаляемая метка есть на " + contractsWithLabel + " договоре.\n"
                        + "При удалении метка будет удалена со всех договоров.\n"
                        + "Удалить?", "Внимание")) {
                    return;
                }
            }
            // This runs before the item is removed, so the parent's children still include the
            // item being deleted. The parent is turned back into a LABEL_ITEM when that item is
            // its only child.
            if (contractLabelItem.getParentId() > 0) {
                ContractLabelItem parent = labelTree.getLabelItemById(contractLabelItem.getParentId());
                if (parent != null) {
                    if (Utils.isEmptyCollection(parent.getChildren()) || parent.getChildren().size() == 1) {
                        parent.setContractLabelType(ContractLabelType.LABEL_ITEM);
                        getContractLabelService().updateContractLabelTreeItem(parent);
                    }
                }
            }
            if (Utils.notEmptyCollection(contractLabelItem.getChildren())) {
                if (ClientUtils.confirm("Категория не пуста. Возможно вложенные метки используются в договорах. Удалить?", "ВНИМАНИЕ")) {
                    getContractLabelService().removeContractLabelTreeItem(contractLabelItem.getId());
                    labelTree.setData(getContractLabelService().getContractLabelTreeItemList(-1, false));
                }
                // Returns whether or not the user agreed, so the childless removal below never
                // runs a second time.
                return;
            }
            getContractLabelService().removeContractLabelTreeItem(contractLabelItem.getId());
            labelTree.setData(getContractLabelService().getContractLabelTreeItemList(-1, false));
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Replaces the whole tree with the service's list. It runs at startup from jbInit and after
     * every dialog apply.
     */
    public void setData() throws BGException {
        labelTree.setData(getContractLabelService().getContractLabelTreeItemList(-1, false));
    }

    /**
     * Rebuilds the popup on each right click from new menu items, whose actions act on whatever is
     * selected when they are clicked. With no selected row, an empty menu is shown. When the
     * selected item is missing or has an id of 0 or less, no menu is shown at all.
     */
    private void showPopupMenu(MouseEvent mouseEvent, boolean isSelectedRow) {
        //создаем кнопки:
        JMenuItem addItem = new JMenuItem("Добавить метку");
        addItem.addActionListener(e -> addItem(false));

        JMenuItem editItem = new JMenuItem("Изменить");
        editItem.addActionListener(e -> editItem());

        JMenuItem deleteItem = new JMenuItem("Удалить метку");
        deleteItem.addActionListener(e -> deleteItem());

        JMenuItem switchEditable = new JMenuItem("");
        // Flips the forbidden-edit flag on the selected item, saves it, and reloads through the
        // refresh action so that the renderer draws the row with the matching colour.
        switchEditable.addActionListener(e -> {
            try {
                ContractLabelItem selectedItem = labelTree.getSelectedItem();
                if (selectedItem != null) {
                    selectedItem.setForbiddenEdit(!selectedItem.isForbiddenEdit());
                    getContractLabelService().updateContractLabelTreeItem(selectedItem);
                    performAction("refresh");
                }
            } catch (BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        });

        // The same popup instance is reused for every click, so the entries from the previous
        // click are dropped first.
        popupMenu.removeAll();
        if (isSelectedRow) {
            ContractLabelItem selectedItem = labelTree.getSelectedItem();
            if (selectedItem == null || selectedItem.getId() <= 0) {
                return;
            }
            switch (selectedItem.getContractLabelType()) {
                case LABEL:   // категория добавляем в корень или меняем
                    popupMenu.add(addItem);
                    popupMenu.add(editItem);
                    break;
                case LABEL_ITEM:  // метку добавляем только в корень или меняем
                    // A LABEL_ITEM offers Add only when its parent is 100, which is the parent
                    // newItem uses when nothing is selected. The new label then goes under this
                    // item, because addItem(false) takes the selected id.
                    if (selectedItem.getParentId() == 100) {
                        popupMenu.add(addItem);
                    }
                    popupMenu.add(editItem);
                    popupMenu.add(deleteItem);
                    popupMenu.addSeparator();
                    switchEditable.setText(selectedItem.isForbiddenEdit() ?
                            "Разрешить правку" : "Запретить правку");
                    popupMenu.add(switchEditable);
                    break;
                // Group rows with an id of 66 or more get an empty menu; lower ids get only the
                // redirect message, and no menu is shown.
                case GROUP:
                case GROUP_ITEM:
                    if (selectedItem.getId() < 66) {
                        ClientUtils.showErrorMessageDialog("Для редактирования групп перейдите в раздел \"Договоры - группы\"");
                        return;
                    }
                    break;
            }
        }
        popupMenu.show(labelTree, mouseEvent.getX(), mouseEvent.getY());
    }

    /**
     * Looks up the port from the context on first use and caches it. jbInit already calls this, so
     * the context must be available by then.
     */
    private ContractLabelService getContractLabelService() {
        if (contractLabelService == null) {
            contractLabelService = getContext().getPort(ContractLabelService.class);
        }
        return contractLabelService;
    }

    /**
     * Edits one item: the parent id is shown read-only, while the title and comment can be
     * changed. data is the same object as node.
     */
    class LabelEditorDialog extends BGEditorDialog<ContractLabelItem> {
        private JTextField upId = new JTextField("");
        private JTextField titleName = new JTextField(40);
        private JTextArea comment = new JTextArea(3, 40);

        public LabelEditorDialog(String title, ContractLabelItem data) {
            super(title, data);
        }

        public void doDialogPanel() {
            upId.setEnabled(false);
            titleName.setMinimumSize(new Dimension(4, 24));
            titleName.setPreferredSize(new Dimension(4, 24));
            comment.setMargin(new Insets(3, 3, 3, 3));
            comment.setWrapStyleWord(true);
            comment.setLineWrap(true);

            panel.add(new JLabel("ID родителя"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(upId,
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Наименование"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
            panel.add(titleName,
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Комментарий"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(comment),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));

            // Fields are filled from data after layout, so a new item shows its chosen parent id
            // together with its unset title and comment.
            upId.setText(String.valueOf(data.getParentId()));
            titleName.setText(data.getTitle());
            comment.setText(data.getComment());
        }

        /**
         * Rejects a blank title. It then promotes the selected item to LABEL when that item is
         * this item's parent and is still a LABEL_ITEM, so a label that gains its first child
         * becomes a category. After data is saved, the whole tree is reloaded and true is
         * returned.
         */
        public boolean doApply() throws Exception {
            if (Utils.isBlankString(titleName.getText())) {
                ClientUtils.showErrorMessageDialog("Введите название");
                return false;
            }
            if (data.getParentId() > 0) {
                ContractLabelItem parent = labelTree.getSelectedItem();
                if (parent != null) {
                    // When an existing item is being edited, the selected item is the item itself
                    // rather than its parent, so the ids differ and no promotion happens.
                    if (parent.getId() == data.getParentId() && parent.getContractLabelType().equals(ContractLabelType.LABEL_ITEM)) {
                        parent.setContractLabelType(ContractLabelType.LABEL);
                        getContractLabelService().updateContractLabelTreeItem(parent);
                    }
                }
            }

            data.setTitle(titleName.getText());
            data.setComment(comment.getText());
            getContractLabelService().updateContractLabelTreeItem(data);
            setData();
            return true;
        }
    }
}
