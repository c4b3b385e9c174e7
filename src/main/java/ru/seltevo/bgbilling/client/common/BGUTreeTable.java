/*
 * Tree table for the client that adds a column menu to the header button, loads saved column
 * layout when added to a window, and chooses how far to expand after a data update. The column
 * menu uses BGUTable's static save, reset and load helpers and opens BGUTableColumnVisibility.
 * Drag-and-drop is off until initDnDMove is called. After that, the transfer handler checks each
 * drop in canImport, reads the source and target node ids in importData, and passes them to
 * reorderNode. In this class reorderNode only reports that moving is not supported, so subclasses
 * that need reordering override it.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.treetable.AbstractBGUTreeTable;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.TreeNode;

public class BGUTreeTable extends AbstractBGUTreeTable<ClientContext> {

    public <N extends TreeNode<N>> BGUTreeTable(BGTreeTableModel<N> model) {
        super(model);
    }

    /**
     * Включает возможность перемещать узлы методом drag-and-drop.
     */
    public void initDnDMove() {
        setDragEnabled(true);
        setDropMode(DropMode.INSERT_ROWS);
        setTransferHandler(new TreeTableTransferHandler());
    }

    @Override
    protected void initHeaderMenu() {
        // Without a header button there is nowhere to attach the menu.
        if (tableHeaderButton == null) {
            return;
        }

        // Reuses a popup menu that is already set on the button, so these items are added after
        // any existing ones.
        JPopupMenu popupMenu = tableHeaderButton.getComponentPopupMenu();
        if (popupMenu == null) {
            tableHeaderButton.setComponentPopupMenu(popupMenu = new JPopupMenu());
        }

        final JCheckBoxMenuItem resizeMenu = new JCheckBoxMenuItem(
                new BGUAction("table.columns.resize", "Растягивать") {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        // Switches between no auto-resize and resizing only the last column.
                        if (getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
                            setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                        } else {
                            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        }
                    }
                });
        resizeMenu.setSelected(getAutoResizeMode() != JTable.AUTO_RESIZE_OFF);

        tableHeaderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The checkbox is synced again on every click because the resize mode may have
                // been changed elsewhere since the menu was built.
                resizeMenu.setSelected(getAutoResizeMode() != JTable.AUTO_RESIZE_OFF);
                tableHeaderButton.getComponentPopupMenu().show(tableHeaderButton, 0, tableHeaderButton.getHeight());
            }
        });

        popupMenu.add(resizeMenu);

        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Запомнить расположение") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                BGUTable.saveColumnProperties(BGUTreeTable.this, false);
            }
        }));

        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Видимость столбцов...") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The dialog shows itself in its constructor, so no reference is kept; the root is
                // cast to Window, so the table is expected to sit inside a window.
                new BGUTableColumnVisibility(BGUTreeTable.this, (Window) SwingUtilities.getRoot(BGUTreeTable.this));
            }
        }));

        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Сбросить расположение") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                BGUTable.resetColumnProperties(BGUTreeTable.this);
            }
        }));

        popupMenu.add(new JMenuItem(new BGUAction("table.columns.reset", "Установить расположение по умолчанию") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The same save helper as "remember layout", with true marking the layout as the
                // default.
                BGUTable.saveColumnProperties(BGUTreeTable.this, true);
            }
        }));
    }

    @Override
    protected final ClientContext innerGetContext(Container parent) {
        if (parent instanceof BGPanel) {
            return ((BGPanel) parent).getContext();
        }

        return null;
    }

    @Override
    public void addNotify() {
        // Saved column properties are loaded only after super.addNotify, once the table is part of
        // a displayed hierarchy.
        super.addNotify();

        BGUTable.loadColumnProperties(this);
    }

    /**
     * Counts descendants, but returns early only when one node's direct children alone reach max.
     * Deeper levels are still summed in full, so the result can go past max. For example, a root
     * with 3 children that each have 10 children gives 3 + 30 = 33.
     */
    private <D extends TreeNode<D>> int count(D root, int max) {
        int count = 0;
        List<D> children = root.getChildren();
        if (children != null) {
            final int size = children.size();

            count += size;

            if (count >= max) {
                return count;
            }

            for (int i = 0; i < size; i++) {
                count += count(children.get(i), max);
            }
        }

        return count;
    }

    public void expandAfterUpdate() {
        BGTreeTableModel model = (BGTreeTableModel) getModel();

        int count = count((TreeNode)model.getRoot(), 25);

        // Small trees of at most 25 descendants are always fully expanded.
        if (count <= 25) {
            expand();
        } else {
            int moduleId = getContext().getModuleId();

            ClientSetup clientSetup = ClientSetup.getInstance();

            // Module-specific preferences are used when the context has a positive module id;
            // otherwise the global setup is used. Expansion defaults to off.
            boolean isNeedExpand = (moduleId > 0
                    ? clientSetup.getModuleParameterPreferences(moduleId)
                    : clientSetup).getBoolean("client.gui.expand.device.tree", false);

            if (isNeedExpand) {
                int depth = (moduleId > 0
                        ? clientSetup.getModuleParameterPreferences(moduleId)
                        : clientSetup).getInt("client.gui.expand.device.tree.depth", 2);

                // For large trees the depth defaults to 2 when no preference is set.
                expand(depth);
            }
        }
    }

    /**
     * Перемещение узла иерархии; эта реализация сообщает, что перемещение не поддерживается.
     * @param srcId идентификатор перемещаемого узла
     * @param dstId идентификатор целевого узла
     * @param step направление вставки относительно целевого узла
     * @return true, если узел перемещён
     */
    protected boolean reorderNode(int srcId, int dstId, byte step) {
        // The importData result comes from here, so returning false reports the drop as not done.
        ClientUtils.showErrorMessageDialog("Перемещение не поддерживается [" + srcId + ", " + dstId + ", " + step + "]");
        return false;
    }

    class TreeTableTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(JComponent component) {
            // Only move is offered; copy and link are never allowed.
            return TransferHandler.MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent component) {
            Transferable result = null;
            Object obj = ((BGUTreeTable) component).getModel();

            if (obj instanceof BGTreeTableModel tableModel) {
                // Drag starts only when the selected row object is itself Transferable; otherwise
                // null is returned and no drag begins.
                obj = tableModel.getSelectedRow();
                if (obj instanceof Transferable) {
                    result = (Transferable) obj;
                }
            }
            return result;
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            try {
                Transferable trnsfbl = support.getTransferable();
                // Only the first data flavor is read; the source node must be an Id.
                Object oSrc = trnsfbl.getTransferData(support.getDataFlavors()[0]);

                if (!(oSrc instanceof Id nodeId1)) {
                    return false;
                }

                Object componentObj = support.getComponent();
                if (componentObj instanceof BGUTreeTable treeTable) {
                    Object modelObj = treeTable.getModel();
                    if (modelObj instanceof BGTreeTableModel tableModel) {
                        Object locationObj = support.getDropLocation();
                        if (locationObj instanceof JTable.DropLocation dropLocation) {
                            // The drop row is resolved to a node through the model, and that node
                            // must also be an Id.
                            Object oDst = tableModel.nodeForRow(dropLocation.getRow());
                            if (oDst instanceof Id nodeId2) {
                                if (!dropLocation.isInsertRow()) {
                                    // Step 0 is passed for both a drop on a row and an insert
                                    // between rows.
                                    return reorderNode(nodeId1.getId(), nodeId2.getId(), (byte) 0);
                                } else {
                                    return reorderNode(nodeId1.getId(), nodeId2.getId(), (byte) 0);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Transfer errors are shown to the user and the drop is refused.
                ClientUtils.showErrorMessageDialog(e);
                return false;
            }

            return false;
        }

        /**
         * Проверка возможности вставить в текущую строку узел из буфера.
         */
        @Override
        public boolean canImport(TransferHandler.TransferSupport info) {
            Transferable trnsfbl = info.getTransferable();
            try {
                Object oSrc = trnsfbl.getTransferData(info.getDataFlavors()[0]);
                // A node with id 0 cannot be dragged.
                if ((oSrc instanceof Id) && (((Id) oSrc).getId() == 0)) {
                    return false;
                }

                if (oSrc instanceof TreeNode) {
                    List<TreeNode> childrens = ((TreeNode) oSrc).getChildren();
                    // Only leaf nodes can be moved; a node with children is refused.
                    if (childrens != null && !childrens.isEmpty()) {
                        return false;
                    }
                }

            } catch (Exception e) {
                ClientUtils.showErrorMessageDialog(e);
                return false;
            }

            // The drop location is cast to the table variant because this handler is installed
            // only on a table.
            JTable.DropLocation dropLocation = (JTable.DropLocation) info.getDropLocation();
            // Inserting before the first row is refused.
            if (dropLocation.getRow() == 0 && dropLocation.isInsertRow()) {
                return false;
            }

            return true;
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) {
            // Only delegates; any change to the tree comes from reorderNode during importData.
            super.exportDone(source, data, action);
        }
    }
}
