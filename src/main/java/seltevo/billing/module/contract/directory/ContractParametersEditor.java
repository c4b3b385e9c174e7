/*
 * Shows contract parameter group attributes in a table and lets the user add, edit, delete and
 * reorder them through ContractParameterService. setData pulls the full list from the service into
 * ParameterTableModel. newItem, editItem and deleteItem are reached by actionPerformed command
 * strings or by a double-click, and they open ParameterEditor or delete by id; an update attempt
 * and a completed delete both end with setData. TableRowTransferHandler drives reordering: a row
 * dropped into an insertion gap becomes a target row index for reorder, which renumbers the order
 * values of the affected rows and sends the whole list back to the service. The service port is
 * fetched lazily and cached in a field that all of these paths share.
 */
package seltevo.billing.module.contract.directory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.TransferHandler;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.BooleanTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * The table and its model are created once in jbInit and the model is only refilled afterwards, so
 * the listeners and the transfer handler keep pointing at the same objects.
 */
public class ContractParametersEditor extends BGPanel {
    private BGUTable table = null;
    private ParameterTableModel model = null;
    /**
     * Stays null until getContractParameterService first needs it.
     */
    private ContractParameterService contractParameterService = null;

    public ContractParametersEditor() {
        try {
            // Build failures are shown in a dialog instead of being thrown, so the panel is still
            // created but may lack parts of its layout.
            jbInit();
        } catch (Exception e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    private void jbInit() throws Exception {
        model = new ParameterTableModel();
        table = new BGUTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double-click takes the same path as the editItem command.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editItem();
                }
            }

        });

        table.setDragEnabled(true);
        // With INSERT_ROWS the drop location is a gap between rows, from 0 before the first row to
        // rowCount after the last, and importData turns it into a target row.
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new TableRowTransferHandler(table));
        table.enableSearchField();

        JLabel infoLabel = new JLabel("Для изменения порядка сортировки перетащите строку мышкой");
        infoLabel.setForeground(Color.GRAY);
        JPanel jPanel4 = new JPanel(new GridBagLayout());
        jPanel4.add(infoLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The glue in column 2 takes all the extra width, which keeps the hint label at the left
        // edge.
        jPanel4.add(Box.createGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel jPanel3 = new JPanel(new GridBagLayout());
        jPanel3.setBorder(new BGTitleBorder(" Параметры  "));
        jPanel3.add(jPanel4, new GridBagConstraints(0, 0, 1, 1,
                1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The scroll pane gets all the vertical weight, so the table fills the panel below the
        // hint row.
        jPanel3.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1,
                1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Moves the selected row to row position nextIndex by rewriting order values; list entries are
     * not moved. It reloads the list from the service and indexes it with the table's selected
     * view row, and view rows only match list positions while the view is unsorted, which
     * canImport enforces. Only rows between the old and the new position get new order values.
     */
    public void reorder(int nextIndex) {
        try {
            final List<ContractParameterGroupAttr> listPrefParameter = getContractParameterService().contractParameterGroupAttrList();
            int indexSelectedRow = table.getSelectedRow();
            // Saved before the moved row is overwritten, because the row next to its old position
            // must inherit this value.
            int oldPosition = listPrefParameter.get(indexSelectedRow).getOrder();

            //-- если перемещаем строку вверх
            if (nextIndex < indexSelectedRow) {
                // Example with orders 10,20,30,40, selected 3 and nextIndex 1: row 3 takes 20, row
                // 1 takes row 2's 30, and row 2 takes oldPosition 40, giving 10,30,40,20, so row 3
                // now sorts second.
                int topPoint = nextIndex;

                //перемещаемой строке назначаем позицию строки, на место которой её бросили
                listPrefParameter.get(indexSelectedRow).setOrder(listPrefParameter.get(topPoint).getOrder());

                // Ascending order matters, because each row reads the next row's order before that
                // row is rewritten in the following step.
                for (int x = topPoint; x < indexSelectedRow; x++) {
                    //строки между местом броска и перемещаемой сдвигаем на одну позицию вниз
                    if ((topPoint - indexSelectedRow) < 0) {
                        ContractParameterGroupAttr first = listPrefParameter.get(x);
                        ContractParameterGroupAttr second = listPrefParameter.get(x + 1);
                        if (x != indexSelectedRow) {
                            // The row directly above the moved one takes oldPosition, because the
                            // moved row's own order was already replaced.
                            first.setOrder(((x + 1) == indexSelectedRow ? oldPosition : second.getOrder()));
                        }
                    }

                }
            } else {
                //перемещаем строку вниз: ей назначается позиция строки, на место которой её бросили,
                //а строки между ними сдвигаются на одну позицию вверх
                int endPosition = nextIndex;
                // Example with orders 10,20,30,40, selected 0 and nextIndex 2: row 0 takes 30, row
                // 2 takes row 1's 20, and row 1 takes oldPosition 10, giving 30,10,20,40. If
                // nextIndex equals the selected row, the row keeps its own order and the loop does
                // not run.
                int topPoint = indexSelectedRow;
                listPrefParameter.get(indexSelectedRow).setOrder(listPrefParameter.get(nextIndex).getOrder());
                // Descending order, so each row reads the row above it before that row is
                // rewritten.
                for (int i = endPosition; i > topPoint; i--) {
                    ContractParameterGroupAttr row = listPrefParameter.get(i);
                    ContractParameterGroupAttr rowAbove = listPrefParameter.get(i - 1);
                    if (i != indexSelectedRow) {
                        row.setOrder(((i - 1) == indexSelectedRow ? oldPosition : rowAbove.getOrder()));
                    }
                }

            }
            // The whole list is sent, unchanged rows included, and the table is then reloaded from
            // the service.
            getContractParameterService().contractParameterGroupAttrOrderSet(listPrefParameter);
            setData();
        } catch (Exception e) {
            // This also catches a missing selection, because a selected row of -1 makes the list
            // lookup throw.
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    private ContractParameterService getContractParameterService() {
        // Looked up only once; later calls return the cached port.
        if (contractParameterService == null) {
            contractParameterService = getContext().getPort(ContractParameterService.class);
        }
        return contractParameterService;
    }

    @Override
    public void setData() {
        try {
            // If the service throws, the model is not touched and keeps its previous rows.
            model.setData(getContractParameterService().contractParameterGroupAttrList());
        } catch (BGException e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // Commands not listed here are ignored.
        if ("newItem".equals(actionCommand)) {
            newItem();
        } else if ("editItem".equals(actionCommand)) {
            editItem();
        } else if ("deleteItem".equals(actionCommand)) {
            deleteItem();
        } else if ("refresh".equals(actionCommand)) {
            setData();
        }
    }

    @Override
    public void newItem() {
        // A new bean goes through the same dialog as an edit, and doApply saves it with
        // contractParameterGroupAttrUpdate.
        new ParameterEditor("Редактор параметра", new ContractParameterGroupAttr())
                .open();
    }

    @Override
    public void editItem() {
        // optSelectedRow is empty when no row is selected, and then an error is shown instead of
        // the dialog.
        model.optSelectedRow().ifPresentOrElse(a -> new ParameterEditor("Редактор параметра", a)
                .open(), () -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!"));

    }

    @Override
    public void deleteItem() {
        try {
            ContractParameterGroupAttr contractParameterGroupAttr = model.getSelectedRow();
            if (contractParameterGroupAttr == null) {
                ClientUtils.showErrorMessageDialog("Выберите строку для удаления!");
                return;
            }
            // Cancelling the confirmation, which names the row's title, leaves the row untouched.
            if (!ClientUtils.confirmDelete(contractParameterGroupAttr.getTitle())) return;

            // Deletes by id and then reloads; if the service throws, the reload is skipped.
            getContractParameterService().contractParameterGroupAttrDelete(contractParameterGroupAttr.getId());
            setData();
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Dialog over one ContractParameterGroupAttr. doDialogPanel copies the bean into the controls,
     * and doApply validates them, writes them back into the bean, saves it through the service and
     * refreshes the outer table.
     */
    class ParameterEditor extends BGEditorDialog<ContractParameterGroupAttr> {
        private BGUComboBox<EntitySpecAttrType> typeParameter = new BGUComboBox<>();
        private BGTextField title = new BGTextField();
        /**
         * Each check box maps to one flag of the bean: read to customerRead, write to
         * customerWrite, and history and alwaysVisible to the flags of the same names.
         */
        private JCheckBox read = new JCheckBox(" чтение в ЛК");
        private JCheckBox write = new JCheckBox(" правка в ЛК");
        private JCheckBox history = new JCheckBox(" история");
        private JCheckBox alwaysVisible = new JCheckBox(" всегда видимый");


        public ParameterEditor(String title, ContractParameterGroupAttr data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            // A fixed list of offered types with UNKNOWN first, so index 0 is the "nothing chosen"
            // state that doApply rejects.
            ArrayList<EntitySpecAttrType> listParam = new ArrayList<>();
            listParam.add(EntitySpecAttrType.UNKNOWN);
            listParam.add(EntitySpecAttrType.TEXT);
            listParam.add(EntitySpecAttrType.ADDRESS);
            listParam.add(EntitySpecAttrType.EMAIL);
            listParam.add(EntitySpecAttrType.SERVICING_PERSON);
            listParam.add(EntitySpecAttrType.BOOLEAN);
            listParam.add(EntitySpecAttrType.DATE);
            listParam.add(EntitySpecAttrType.LIST);
            listParam.add(EntitySpecAttrType.CONTRACT);
            listParam.add(EntitySpecAttrType.PHONE);
            listParam.add(EntitySpecAttrType.SEPARATOR);
            listParam.add(EntitySpecAttrType.MULTILIST);
            
            typeParameter.setData(listParam);

            JPanel flagsPanel = new JPanel(new GridBagLayout());
            flagsPanel.add(new JLabel("Флаги: "), new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            flagsPanel.add(read, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            flagsPanel.add(write, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            flagsPanel.add(history, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            flagsPanel.add(alwaysVisible, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));


            // gridy is incremented on each add, so every control gets its own row in a single
            // column.
            int gridy = 0;
            panel.add(new JLabel("Тип параметра:"), new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(typeParameter, new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Наименование:"), new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            panel.add(flagsPanel, new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));


            // Starts at UNKNOWN, and the loop then selects the entry whose code equals the bean's
            // type; if none matches, UNKNOWN stays selected.
            typeParameter.setSelectedIndex(0);
            // The type can only be chosen while the bean's type equals UNKNOWN's code; otherwise
            // the combo is disabled and just shows the stored type.
            typeParameter.setEnabled(data.getType() == EntitySpecAttrType.UNKNOWN.getCode());
            int len = typeParameter.getItemCount();
            for (int index = 0; index < len; index++) {
                EntitySpecAttrType entitySpecAttrType = typeParameter.getItemAt(index);
                if (entitySpecAttrType.getCode() == data.getType()) {
                    typeParameter.setSelectedIndex(index);
                }
            }
            title.setText(data.getTitle());
            history.setSelected(data.isHistory());
            write.setSelected(data.isCustomerWrite());
            read.setSelected(data.isCustomerRead());
            alwaysVisible.setSelected(data.isAlwaysVisible());
        }

        @Override
        public boolean doApply() throws Exception {
            EntitySpecAttrType pref = typeParameter.getSelectedItem();
            // A null selection and UNKNOWN are both refused, and the dialog gets false without
            // anything being saved.
            if (pref == null || pref == EntitySpecAttrType.UNKNOWN) {
                ClientUtils.showErrorMessageDialog("Выберите тип поля");
                return false;
            } else if (title.getText().trim().length() == 0) {
                ClientUtils.showErrorMessageDialog("Введите наименование");
                return false;
            }
            try {
                data.setTitle(title.getText().trim());
                data.setHistory(history.isSelected());
                data.setCustomerRead(read.isSelected());
                data.setCustomerWrite(write.isSelected());
                data.setAlwaysVisible(alwaysVisible.isSelected());
                data.setType(pref.getCode());
                // Every control is copied into the bean before this call, so the bean holds the
                // new values even if the update fails.
                getContractParameterService().contractParameterGroupAttrUpdate(data);
            } catch (BGException e1) {
                ClientUtils.showErrorMessageDialog(e1);
                // A service error is shown and reported as false. Other exceptions leave the
                // method through its throws clause.
                return false;
            } finally {
                // Runs after a successful update and after any exception from it, so the outer
                // table is reloaded from the service either way. The validation returns above come
                // before the try and skip this reload.
                ContractParametersEditor.this.setData();
            }
            return true;
        }
    }

    class ParameterTableModel extends BGTableModel<ContractParameterGroupAttr> {
        public ParameterTableModel() {
            super(ParameterTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            // The identifier strings given here, such as "type", are what getValueAt matches on to
            // choose how a cell is produced.
            addColumn("Сортировка", 100, 100, 100, "order", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Тип поля", 200, 200, 200, "type", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Наименование поля", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Всегда видимый", 120, 120, 120, "alwaysVisible", true, new BooleanTableCellRenderer());
            addColumn("Чтение в ЛК", 100, 100, 100, "customerRead", true, new BooleanTableCellRenderer());
            addColumn("Правка в ЛК", 100, 100, 100, "customerWrite", true, new BooleanTableCellRenderer());
            addColumn("История", 100, 100, 100, "history", true, new BooleanTableCellRenderer());
        }

        @Override
        public Object getValueAt(ContractParameterGroupAttr contractParameterGroupAttr, int column) throws BGException {
            String i = getIdentifier(column);
            if ("type".equals(i)) {
                // Turns the stored type code into that type's title; a code with no matching type
                // shows "???".
                return EntitySpecAttrType.optEntitySpecAttrType(contractParameterGroupAttr.getType()).map(a -> a.getTypeTitle()).orElse("???");
            } else {
                // Every other column is read by the base model.
                return super.getValueAt(contractParameterGroupAttr, column);
            }
        }
    }

    /**
     * Moves row indexes within one table. The index travels as an Integer, and the actual move
     * happens in reorder.
     */
    class TableRowTransferHandler extends TransferHandler {
        //-- уникальный идентификатор нашего флавора
        private final DataFlavor localObjectFlavor = new DataFlavor(Integer.class, "Integer Row Index");
        private JTable table = null;

        public TableRowTransferHandler(JTable table) {
            this.table = table;
        }

        //-- разрешаем копирование и перемещение
        @Override
        public int getSourceActions(JComponent c) {
            return (TransferHandler.COPY_OR_MOVE);
        }

        //-- обьект для переноса (здесь нам больше подходит индекс строки, который из себя представляет)
        @Override
        protected Transferable createTransferable(JComponent c) {
            // This Transferable claims support for every flavor and returns the table's selected
            // row at the moment importData reads it.
            return new Transferable() {

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return true;
                }

                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[]{localObjectFlavor};
                }

                @Override
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                    return table.getSelectedRow();
                }
            };
        }

        //-- проверяем возможность переноса ..
        @Override
        public boolean canImport(TransferHandler.TransferSupport info) {
            // A sorted view refuses the drop. After the user is asked whether to clear sorting,
            // this call still returns false, so the row has to be dragged again once sorting is
            // off.
            BGUTable table = (BGUTable) info.getComponent();
            for (RowSorter.SortKey sortKey : table.getRowSorter().getSortKeys()) {
                if (!SortOrder.UNSORTED.equals(sortKey.getSortOrder())) {
                    if (ClientUtils.confirm("Перейти в режим сортировки параметров?", "Сообщение")) {
                        // A single UNSORTED key on column 0 clears the sort, so view rows again
                        // follow the model's list order.
                        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.UNSORTED)));
                        table.revalidate();
                    }
                    return false;
                }
            }
            //-- определяем, что мы перемещаем именно строку, а не передвигаем мышкой файлы из других программ
            boolean b = info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(localObjectFlavor);
            //-- меняем курсор в зависимости от возможности переноса
            table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
            // The result also picks the cursor, so dragging over the table shows whether a drop
            // would be accepted.
            return b;
        }

        @Override
        protected void exportDone(JComponent c, Transferable t, int act){
            // The cursor is reset only for a move or a cancelled drag; a copy result leaves it as
            // canImport set it.
            if ((act == TransferHandler.MOVE) || (act == TransferHandler.NONE)) {
                //-- возвращаем курсор в первоначальное положение
                table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport info) {
            JTable target = (JTable) info.getComponent();
            //-- получаем место, куда бросили строку
            JTable.DropLocation dropLocation = (JTable.DropLocation) info.getDropLocation();
            // This is the gap index that INSERT_ROWS produces, not yet a row position.
            int index = dropLocation.getRow();
            // A drop below the last row, or one without a valid row, is clamped to the gap after
            // the last row; the adjustment below turns it into an index reorder can use.
            int max = table.getModel().getRowCount();
            if (index < 0 || index > max)
                index = max;
            //-- возвращаем курсор в первоначальное положение
            target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            try {
                //-- получаем перемещаемую строку
                Integer rowFrom = (Integer) info.getTransferable().getTransferData(localObjectFlavor);
                // An insertion gap below the dragged row becomes the row position it ends up in
                // once the dragged row is taken out.
                if (index > rowFrom)
                    index--;
                // Example with 4 rows: dragging row 0 into the gap before row 3 gives 3, which is
                // decremented to 2, so reorder(2) runs. Dragging row 1 into the gap just below
                // itself gives 2, then 1, which equals rowFrom, so nothing happens.
                if (rowFrom == -1 || rowFrom == index)
                    return false;
                //-- вот именно здесь мы производим перемещение
                reorder(index);
                // reorder catches and shows its own errors, so true is returned even when the
                // service rejected the new order.
                return true;
            } catch (Exception e) {
                // Failures while reading the transfer data are only printed, and the drop counts
                // as not done.
                e.printStackTrace();
            }
            return false;
        }
    }

}
