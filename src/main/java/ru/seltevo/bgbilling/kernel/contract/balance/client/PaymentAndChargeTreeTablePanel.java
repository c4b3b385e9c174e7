/*
 * Shows a single-selection tree of payment types or charge types, chosen by the mode field, inside
 * a scroll pane. The caller sets the mode, then calls setData to fetch the tree from the matching
 * service and expand it. Selection goes both ways: getSelectedId reads the chosen leaf, and
 * setSelected expands, selects and scrolls to a node found by id.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceBaseType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.common.client.treetable.BGTreeTableModel;

public class PaymentAndChargeTreeTablePanel extends BGUPanel {

    /**
     * 0 loads payment types; any other value loads charge types, and 2 alone sets the charge
     * service's boolean flag to true.
     */
    private int mode = 0;

    private BGUTreeTable treeTable;

    private PaymentTypeItemTreeTableModel model = new PaymentTypeItemTreeTableModel();

    public PaymentAndChargeTreeTablePanel() {
        build();
    }

    @Override
    protected void jbInit() {
        treeTable = new BGUTreeTable(model);
        // Sorting is switched off so rows keep the tree's own order, which setData sets by title
        // for charge types.
        treeTable.setRowSorter(null);
        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setLayout(new GridBagLayout());

        add(new JScrollPane(treeTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Reloads from the service for the current mode, so call it again after setMode. On
     * BGException the error is shown in a dialog, and the model keeps whatever data it had.
     */
    public void setData() {
        try {
            if (mode == 0) {
                model.setData(getContext()
                        .getPort(PaymentService.class)
                        .paymentTypeTree(0, false));
            }
            else {
                PaymentTypeItem chargeTree = getContext()
                        .getPort(ChargeService.class)
                        .chargeTypeTree(0, mode == 2 ? true : false, false);

                // Only the charge tree is sorted here; the payment tree is shown in the order the
                // service returns.
                chargeTree.sortByTitle();

                model.setData(chargeTree);
            }

            treeTable.expand();
        }
        catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Returns null when nothing is selected or a branch node is selected, so callers only ever get
     * leaf ids.
     */
    public Integer getSelectedId() {
        PaymentType payment = model.getSelectedRow();
        if (payment == null || payment.getType() == BalanceBaseType.TYPE_BRANCH)
            return null;
        return payment.getId();
    }

    /**
     * Builds the path from the root's findCodePath result, then expands it before selecting so the
     * target row exists in the visible tree.
     */
    public void setSelected(int paimentTypeId) {
        TreePath path = new TreePath(((PaymentTypeItem) model.getRoot()).findCodePath(paimentTypeId));
        treeTable.expandPath(path);
        treeTable.setSelectionPath(path);
        treeTable.scrollPathToVisible(path);
    }

    public void setMode(int tableMode) {
        this.mode = tableMode;
    }

    public int getMode() {
        return mode;
    }

    public BGUTreeTable getTreeTable() {
        return treeTable;
    }

    class PaymentTypeItemTreeTableModel extends BGTreeTableModel<PaymentTypeItem> {
        public PaymentTypeItemTreeTableModel() {
            super(PaymentTypeItemTreeTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            // Column order matters: getValue below treats index 0 as this title column and index 1
            // as the id column added next.
            addColumn("Название", PaymentTypeItem.class, -1, 1000, -1, "title", true);

            addColumnId();
        }

        @Override
        public Object getValue(PaymentTypeItem val, int column) throws BGException {
            switch (column) {
                case 0: {
                    if (val == root) {
                        return "Типы";
                    }
                    break;
                }
                case 1: {
                    if (val == root || val.getType() == BalanceBaseType.TYPE_BRANCH)
                        return "";
                    break;
                }
            }
            return super.getValue(val, column);
        }
    }
}
