/*
 * Shows payment types (mode 0) or charge types (mode 1 or 16) as a tree table of groups and group
 * elements, and lets the user add, edit, delete and move them. setData loads the whole tree from
 * PaymentService or ChargeService, with mode 16 setting an extra flag on the charge calls, and
 * then expands it. Every change goes to the service or directory port and is followed by setData:
 * TypeEditor apply, deleteItem, and the right-click cut/paste pair. Cut stores the selected ids in
 * cutIdList, and paste moves them under the selected row. The "Редактируемый" column is drawn by
 * BooleanRenderer, and PaymentTypeModel treats only TYPE_LEAF rows as leaves.
 */
package seltevo.billing.module.contract.directory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceBaseType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.common.client.treetable.BGTreeTableModel;

/**
 * Древовидные типы "тип_оплат" или "тип_начисления"
 *
 */
public class TreeTypesEditor extends BGPanel {
    /**
     * Chooses which ports and bean classes are used: 0 for payments, 1 or 16 for charges, with 16
     * also passed as a boolean to the charge calls.
     */
    private int mode;
    private String nameEditor;
    /**
     * A single renderer instance is reused for every cell of the "Редактируемый" column.
     */
    private BooleanRenderer renderer = new BooleanRenderer();
    /**
     * Ids picked by the last cut; filled by "Вырезать" and emptied after each "Вставить".
     */
    private List<Integer> cutIdList = new ArrayList<Integer>();
    private BGUTreeTable treeTable;

    /**
     * Tree model shared by the table, the popup actions and the item handlers; its getSelectedRow
     * drives newItem, editItem, deleteItem and paste.
     */
    private PaymentTypeModel model = new PaymentTypeModel();

    public TreeTypesEditor(String nameEditor, int mode) {
        this.nameEditor = nameEditor;
        this.mode = mode;
        try {
            jbInit();
        } catch (Exception ex) {
            // A failed layout build is reported in an error dialog, and the panel stays as far as
            // it was built.
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    private void jbInit() throws Exception {
        treeTable = new BGUTreeTable(model);
        // With no row sorter, rows keep their tree order instead of being re-sorted by column.
        treeTable.setRowSorter(null);
        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel tablePanel = new JPanel(new GridBagLayout());
        tablePanel.setBorder(new BGTitleBorder(nameEditor));

        treeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2)
                    return;
                editItem();
            }
        });

        tablePanel.add(new JScrollPane(treeTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // The large preferred width makes the name column take most of the available width, while
        // the id column stays about 40 pixels.
        treeTable.getColumnModel().getColumn(0).setPreferredWidth(1000);
        treeTable.getColumnModel().getColumn(1).setMinWidth(40);
        treeTable.getColumnModel().getColumn(1).setPreferredWidth(40);

        // меню по правой кнопке мыши
        JPopupMenu menu = new JPopupMenu();
        ActionListener actionListener = e -> {
            if ("cutItem".equals(e.getActionCommand())) {// Вырезать
                cutIdList.clear();
                // A new cut replaces any earlier one, so only the latest cut selection is moved.
                model.getSelectedRows().forEach(item -> cutIdList.add(item.getId()));
            } else if ("insertItem".equals(e.getActionCommand())) {// Вставить
                PaymentTypeItem node = model.getSelectedRow();
                // With no row selected, 0 is passed as the target parent id.
                int upId = (node != null) ? node.getId() : 0;

                try {
                    // For any mode other than 0, 1 or 16 no move is sent, but the cut list is
                    // still cleared and the tree reloaded.
                    if (mode == 0) // MODE_PAYMENT = 0;
                        getContext().getPort(PaymentService.class).paymentTypeMove(upId, cutIdList);
                    else if (mode == 1 || mode == 16) // MODE_CHARGE = 1; MODE_CHARGE16 = 16;
                        getContext().getPort(ChargeService.class).chargeTypeMove(upId, cutIdList);
                } catch (BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
                // The cut list is cleared even when the move failed, so a failed paste has to be
                // cut again.
                cutIdList.clear();
                // Reloads so the moved nodes appear under their new parent.
                setData();
            }
        };

        JMenuItem cutItem = new JMenuItem("Вырезать");
        cutItem.setActionCommand("cutItem");
        cutItem.addActionListener(actionListener);

        JMenuItem insertItem = new JMenuItem("Вставить");
        insertItem.setActionCommand("insertItem");
        insertItem.addActionListener(actionListener);

        menu.add(cutItem);
        menu.add(insertItem);

        addPopupMenu(menu);
    }

    /**
     * Attaches the popup to the table; it checks both press and release because Swing reports the
     * popup trigger on different events on different platforms.
     */
    public final void addPopupMenu(final JPopupMenu menu) {
        treeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                evaluatePopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                evaluatePopup(e);
            }

            private void evaluatePopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    menu.show(treeTable, e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Mode 0 loads payment types; every other mode takes the charge branch, with mode == 16 as the
     * first boolean. The tree is expanded after each load, so a reload shows every level open.
     */
    public void setData() {
        try {
            if (mode == 0) // MODE_PAYMENT = 0;
                model.setData(getContext().getPort(PaymentService.class).paymentTypeTree(-1, true));
            else
                model.setData(getContext().getPort(ChargeService.class).chargeTypeTree(-1, mode == 16, true));

            treeTable.expand();
        } catch (BGException ex) {
            // On failure the model keeps its previous data and an error dialog is shown.
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch(e.getActionCommand()) {
            case "newItem" :
                // добавить элемент в справочник
                PaymentTypeItem node = model.getSelectedRow();
                // A new type needs a selected parent that is not a leaf, because only groups hold
                // children.
                if (node == null || BalanceBaseType.TYPE_LEAF == node.getType()) {
                    ClientUtils.showErrorMessageDialog("Добавление невозможно");
                    return;
                }
                BalanceBaseType balanceBaseType = null;
                if (mode == 0)
                    balanceBaseType = new PaymentType();
                else if (mode == 1 || mode == 16)
                    balanceBaseType = new ChargeType();

                // A new type has id -1 and the selected row as parent; both are carried unchanged
                // into the update call made by TypeEditor.
                balanceBaseType.setId(-1);
                balanceBaseType.setParentId(node.getId());
                // An empty title makes the dialog open with a blank name field.
                balanceBaseType.setTitle("");
                (new TypeEditor("Новый тип", balanceBaseType)).open();
                break;

            case "editItem" :
                // редактировать элемент справочника
                editItem();
                break;

            case "deleteItem" :
                // удалить элемент справочника
                deleteItem();
                break;

            case "refresh" :
                setData();
                break;
        }
    }

    public void deleteItem() {
        PaymentTypeItem node = model.getSelectedRow();
        // Rejects an empty selection as well as a row with id 0.
        if (node == null || 0 == node.getId()) {
            ClientUtils.showErrorMessageDialog("Выберите строку для удаления");
            return;
        }
        // Groups that still have children cannot be deleted; their children must be moved or
        // deleted first.
        if (node.getChildren() != null && node.getChildren().size() > 0) {
            ClientUtils.showErrorMessageDialog("Удаление невозможно");
            return;
        }

        if (!ClientUtils.confirmDelete(node.getTitle()))
            return;

        try {
            if (mode == 0) // MODE_PAYMENT = 0;
                getContext().getDirectory(PaymentType.class).delete(node.getId());
            else if (mode == 1 || mode == 16) // MODE_CHARGE = 1; MODE_CHARGE16 = 16;
                getContext().getDirectory(ChargeType.class).delete(node.getId());
        } catch (BGException ex) {
            // A failed delete is shown, and the tree is still reloaded below.
            ClientUtils.showErrorMessageDialog(ex);
        }

        setData();
    }

    public void editItem() {
        PaymentTypeItem node = model.getSelectedRow();
        // Same selection rule as deleteItem; the selected tree row itself becomes the dialog's
        // data.
        if (node == null || 0 == node.getId()) {
            ClientUtils.showErrorMessageDialog("Выберите строку для редактирования");
            return;
        }
        (new TypeEditor("Редактирование типа", node)).open();
    }

    /* ------------------------------- dialog ------------------------------ */
    class TypeEditor extends BGEditorDialog<BalanceBaseType> {

        private JTextField title = new JTextField(40);
        private JCheckBox editable = new JCheckBox("Редактируемый элемент");
        private ButtonGroup buttonGroup = new ButtonGroup();
        private JRadioButton rbGroup = new JRadioButton("Группа");
        private JRadioButton rbGroupItem = new JRadioButton("Элемент группы");

        public TypeEditor(String title, BalanceBaseType data) {
            super(title, data);
        }

        public void doDialogPanel() {
            // Small minimum and preferred widths let the field's width come from the layout's fill
            // rather than from its 40 columns, with a fixed height of 24.
            title.setMinimumSize(new Dimension(4, 24));
            title.setPreferredSize(new Dimension(4, 24));

            // The button group makes the two radio buttons mutually exclusive.
            buttonGroup.add(rbGroup);
            buttonGroup.add(rbGroupItem);

            panel.add(new JLabel("Наименование"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                    , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 5), 0, 0));
            panel.add(editable, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
            panel.add(rbGroup, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
            panel.add(rbGroupItem, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            title.setText(data.getTitle());
            editable.setSelected(data.getEditable());

            // RB "Элемент группы" доступна, если это не группа или в группе нет элементов
            rbGroupItem.setEnabled(data.getType() != BalanceBaseType.TYPE_BRANCH || ((PaymentTypeItem) data).getChildren() == null || ((PaymentTypeItem) data).getChildren().isEmpty());

            // Branches start with "Группа" selected; any other type starts with "Элемент группы"
            // selected.
            buttonGroup.setSelected(data.getType() == BalanceBaseType.TYPE_BRANCH ? rbGroup.getModel() : rbGroupItem.getModel(), true);
        }

        public boolean doApply() throws Exception {
            // A blank or whitespace-only name is rejected and the dialog stays open.
            if (title.getText().trim().length() == 0) {
                ClientUtils.showErrorMessageDialog("Введите наименование");
                return false;
            }

            // The parent id is copied from the data unchanged, so this dialog never moves a type;
            // moving is done only through cut and paste.
            if (mode == 0) // MODE_PAYMENT = 0;
                getContext().getDirectory(PaymentType.class).update(new PaymentType(data.getId(),
                                                                                    title.getText().trim(),
                                                                                    rbGroup.isSelected() ? BalanceBaseType.TYPE_BRANCH : BalanceBaseType.TYPE_LEAF,
                                                                                    editable.isSelected(),
                                                                                    data.getParentId()));

            else if (mode == 1 || mode == 16) // MODE_CHARGE = 1; MODE_CHARGE16 = 16;
                getContext().getDirectory(ChargeType.class).update(new ChargeType(data.getId(),
                                                                                    title.getText().trim(),
                                                                                    rbGroup.isSelected() ? BalanceBaseType.TYPE_BRANCH : BalanceBaseType.TYPE_LEAF,
                                                                                    editable.isSelected(),
                                                                                    data.getParentId(),
                                                                                    mode == 16));
            // Reached only if update returned without throwing; an exception leaves doApply before
            // the reload.
            setData();
            return super.doApply();
        }
    }


    /**
     * Draws the boolean column as a centred checkbox, except row 0, which gets a blank panel so
     * the first row shows no checkbox.
     */
    private class BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource {

        /**
         * One-pixel empty border used for cells without focus.
         */
        private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        private JPanel component = new JPanel();
        private JComponent curruntComponent;

        public BooleanRenderer() {
            super();
            setHorizontalAlignment(JLabel.CENTER);
            setBorderPainted(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {

            // The colours and border below go to whichever component is returned for this row.
            curruntComponent = row == 0 ? component : this;
            curruntComponent.setForeground((isSelected) ? table.getSelectionForeground() : table.getForeground());
            curruntComponent.setBackground((isSelected) ? table.getSelectionBackground() : table.getBackground());
            curruntComponent.setBorder((hasFocus) ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
            // A null value shows as unchecked; the checkbox state is set even when the blank panel
            // is returned.
            setSelected((value != null && ((Boolean) value).booleanValue()));

            return curruntComponent;
        }
    }

    /**
     * Column indexes 0 (name), 1 (id) and 2 (editable) follow from the order in initColumns, and
     * getValue and getTableCellRenderer rely on that order.
     */
    class PaymentTypeModel extends BGTreeTableModel<PaymentTypeItem> {
        public PaymentTypeModel() {
            super(PaymentTypeModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumn("Название", PaymentTypeItem.class, 300, -1, -1, "title", true);
            addColumn("Код", 80, 80, 80, "id", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Редактируемый", 150, 150, 150, "editable", true);
        }

        @Override
        public Object getValue(PaymentTypeItem val, int column) throws BGException {
            // The root row shows an empty id cell; all other cells use the default value.
            if (column == 1 && val == root) // корень без id
                return "";
            return super.getValue(val, column);
        }

        @Override
        public TableCellRenderer getTableCellRenderer(int columnIndex) {
            // Only the editable column uses BooleanRenderer; the other columns keep their
            // defaults.
            if (columnIndex == 2) // "Редактируемый"
                return renderer;
            return super.getTableCellRenderer(columnIndex);
        }

        @Override
        public boolean isLeaf(Object node) {
            // Only TYPE_LEAF rows are leaves, so a group with no children still shows as an
            // expandable node.
            return ((PaymentTypeItem) node).getType() == BalanceBaseType.TYPE_LEAF;
        }
    }

}
