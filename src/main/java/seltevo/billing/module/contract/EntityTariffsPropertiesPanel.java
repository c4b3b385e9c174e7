/*
 * Shows the tariff plans bound to one entity of the context's contract and module, and buffers
 * edits until updateData writes them to the server. Call setEntityId before setData, which loads
 * the rows through ContractTariffService into the table model. Toolbar buttons and double clicks
 * run the registered actions, and TariffEditorDialog edits a row object in place or appends a new
 * one. Delete drops the row at once and queues its id in the deleted set. updateData sends the
 * queued deletes, then sends every remaining row as an update, then publishes a tree-refresh
 * event.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGTextArea;
import seltevo.billing.module.common.IntTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffCounterPanel;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffVariablePanel;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class EntityTariffsPropertiesPanel extends BGUPanel {
    /**
     * Filter for setData and the value stamped onto every row in updateData; it stays 0 until
     * setEntityId is called.
     */
    private int entityId = 0;
    /**
     * Ids of rows removed from the table since the last updateData, which sends them to the server
     * and then clears the set.
     */
    private Set<Integer> deleted = new HashSet<>();

    /**
     * Built in jbInit, so reset and setData need jbInit to have run first.
     */
    private EntityTariffTableModel entityTariffTableModel = null;

    private TariffCounterPanel tariffCounterPanel = new TariffCounterPanel();
    private TariffVariablePanel tariffVariablePanel = new TariffVariablePanel();


    public EntityTariffsPropertiesPanel() {
        super(new GridBagLayout());
    }

    public EntityTariffsPropertiesPanel(ClientContext context) {
        super(new GridBagLayout(), context);
    }

    @Override
    protected void jbInit() {
        // Toolbar commands are translated into the action names registered in initActions.
        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setDefaultButtons(e -> {
            if ("newItem".equals(e.getActionCommand())) {
                performAction("new");
            } else if ("editItem".equals(e.getActionCommand())) {
                performAction("edit");
            } else if ("deleteItem".equals(e.getActionCommand())) {
                performAction("delete");
            }
        });
        toolBar.setToolBar(new String[]{"newItem", "editItem", "deleteItem"});

        entityTariffTableModel = new EntityTariffTableModel();
        BGUTable table = new BGUTable(entityTariffTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A left click shows the variables and counters of the selected row, or of id 0 when
        // nothing is selected. A double click also runs this left-click branch before opening the
        // editor.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    ContractTariff contractTariff = entityTariffTableModel.getSelectedRow();
                    tariffVariablePanel.showTariffVariables(contractTariff != null ? contractTariff.getId() : 0);
                    tariffCounterPanel.showTariffCounters(contractTariff != null ? contractTariff.getId() : 0);
                }
                if (e.getClickCount() == 2) {
                    performAction("edit");
                }
            }
        });
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), getTariffExtraPanel(), 500);

        add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
        add(splitPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getTariffExtraPanel() {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add(tariffVariablePanel, "Тарифные переменные");
        tabbedPane.add(tariffCounterPanel, "Тарифные счетчики");

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(tabbedPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 3, 3, 3), 0, 0));
        return panel;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    /**
     * Only the table and the variable tab are cleared; the counter tab and the pending deleted ids
     * keep their state.
     */
    public void reset() {
        entityTariffTableModel.setData(new ArrayList<ContractTariff>());
        tariffVariablePanel.reset();
    }

    /**
     * Replaces the table contents with the server list for the context contract, the context
     * module and entityId. On any exception an error dialog is shown and the table keeps its
     * previous rows.
     */
    public void setData() {
        try {
            entityTariffTableModel.setData(
                    getContext()
                            .getWebService(ContractTariffService.class, 0)
                            .contractTariffList(getContext().getContractId(), null, getContext().getModuleId(), entityId)
            );
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    @Override
    protected void initActions() {
        // A new draft gets id -1, position 0 and a period that starts today with no end; doApply
        // recognises the negative id and appends the draft to the table.
        new AbstractBGUPanel.BGActionNew(e ->
                new TariffEditorDialog("Добавить тарифный план", ContractTariff.builder()
                        .setId(-1)
                        .setPosition(0)
                        .setContractId(getContext().getContractId())
                        .setPeriod(new Period(LocalDate.now(), null))
                        .build()).open());
        // The dialog receives the selected row object itself, so applying it changes the table row
        // directly.
        new AbstractBGUPanel.BGActionEdit(e -> entityTariffTableModel.optSelectedRow().ifPresentOrElse(a -> new TariffEditorDialog("Редактор тарифного плана", a).open(), () -> ClientUtils.showErrorMessageDialog("Выберите строку")));
        // Removal is local: the row leaves the table now, and the server delete waits for
        // updateData. The variable tab is cleared and refiltered so it no longer reflects the
        // removed row.
        new AbstractBGUPanel.BGActionDelete(e -> {
            ContractTariff contractTariff = entityTariffTableModel.getSelectedRow();
            if (contractTariff == null) {
                ClientUtils.showErrorMessageDialog("Выберите строку");
                return;
            }
            if (ClientUtils.confirmDelete("тариф")) {
                deleted.add(contractTariff.getId());
                entityTariffTableModel.deleteRow(contractTariff);
                tariffVariablePanel.clearContractTariffVars();
                tariffVariablePanel.doFilterTariffVariables();
            }
        });
    }

    public void newItem() {
    }

    /**
     * Deletes are sent before updates, and every row is sent as an update whether or not it
     * changed. Each failure shows its own dialog and the loop continues; the method returns true
     * in every case.
     */
    public boolean updateData() {
        for (Integer id : deleted) {
            try {
                getContext()
                        .getWebService(ContractTariffService.class, 0)
                        .contractTariffDelete(id);
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
        // The set is cleared even when some deletes failed, so a failed delete is not sent again
        // by the next call.
        deleted.clear();
        for (ContractTariff contractTariff : entityTariffTableModel.getRows()) {
            try {
                // Each row is tied to the current entity and module just before saving, whatever
                // values it held before.
                contractTariff.setEntityId(entityId);
                contractTariff.setEntityMid(getContext().getModuleId());
                getContext()
                        .getWebService(ContractTariffService.class, 0)
                        .contractTariffUpdate(contractTariff);
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
        // Published after all calls, even if some failed, so views of this contract and module can
        // reload.
        EventBus.publish(new UpdateContractTreeEvent(getContext().getModuleId(), getContext().getContractId()));
        return true;
    }

    /**
     * Editor bound to one ContractTariff, the inherited data. It offers a list of plans that
     * getPlans fills from the server, plus position, period and comment fields.
     */
    class TariffEditorDialog extends BGEditorDialog<ContractTariff> {
        /**
         * Plans from the last successful getPlans; used both as the list contents and to find the
         * row's current plan.
         */
        private List<IdTitle> tariffData = new ArrayList<>();
        private IntTextField tariffPos = new IntTextField();
        private BGTextArea comment = new BGTextArea(7, 20);
        private BGUList<IdTitle> tariffs = new BGUList<>();
        private JCheckBox useFilterFlag = new JCheckBox("Фильтр по договору");
        private JCheckBox showUsedOnlyFlag = new JCheckBox("Только используемые");
        private BGControlPanelPeriodNoB tariffPeriod = new BGControlPanelPeriodNoB(false);

        public TariffEditorDialog(String title, ContractTariff data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            // Position is limited to 0–1000.
            tariffPos.setMinValue(0);
            tariffPos.setMaxValue(1000);
            // Both filters start on, and toggling either one reloads the plan list with the new
            // flags.
            showUsedOnlyFlag.setSelected(true);
            useFilterFlag.setSelected(true);
            ActionListener al = e -> getPlans();
            showUsedOnlyFlag.addActionListener(al);
            useFilterFlag.addActionListener(al);
            panel.add(getTariffPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getTariffParamPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

            // Plans are loaded before the list is enabled or selected, because the selection is
            // looked up in tariffData.
            getPlans();
            tariffPos.setText(String.valueOf(data.getPosition()));
            tariffPeriod.setPeriod(data.getPeriod());
            comment.setText(data.getComment());
            // the tariff plan can be chosen only for a new entry
            tariffs.setEnabled(data.getId() < 1);
            // If no loaded plan matches the row's plan id, the selection is cleared.
            tariffs.setSelectedValue(tariffData.stream().filter(a -> a.getId() == data.getTariffPlanId()).findFirst().orElse(null), true);
        }

        @Override
        public boolean doApply() throws Exception {
            // Returning false keeps the dialog open. A missing selection or a plan with id 0 is
            // rejected.
            IdTitle tariffItem = tariffs.getSelectedValue();
            if (tariffItem == null || tariffItem.getId() == 0) {
                ClientUtils.showErrorMessageDialog("Выберите тариф");
                return false;
            }
            String pos = tariffPos.getText();
            // A blank position counts as 0, for example "" becomes "0" and then 0.
            if (Utils.isBlankString(pos)) {
                pos = "0";
            }
            data.setPosition(Utils.parseInt(pos));
            data.setPeriod(tariffPeriod.getPeriod());
            data.setTariffPlanId(tariffItem.getId());
            data.setComment(comment.getText());
            // Only drafts from the New action have a negative id. Resetting it to 0 before
            // appending means a second apply of the same object finds id 0 and does not append it
            // again.
            if (data.getId() < 0) {
                data.setId(0);
                entityTariffTableModel.getRows().add(data);
            }
            // Fired for both edits and additions, since an edited row changes in place without
            // notice to the model.
            entityTariffTableModel.fireTableDataChanged();
            return super.doApply();
        }

        private JPanel getTariffPanel() {
            JPanel checkBoxPanel = new JPanel(new GridBagLayout());
            checkBoxPanel.add(showUsedOnlyFlag, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            checkBoxPanel.add(useFilterFlag, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Тариф:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(tariffs), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 0, 0), 0, 0));
            panel.add(checkBoxPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
            return panel;
        }

        private JPanel getTariffParamPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Позиция:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(tariffPos, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 0), 0, 0));
            panel.add(new JLabel("Период:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(tariffPeriod, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 0), 0, 0));
            panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(comment), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 0, 0), 0, 0));
            return panel;
        }

        /**
         * Asks the contract module's ContractTariffPlan action for plans. It sends the row id, the
         * two flags as 1 or 0, the contract id and the module id. Only when the reply status
         * passes is the list rebuilt from each tariffPlans/item id and title and the row's plan
         * reselected; otherwise the previous list stays.
         */
        private void getPlans() {
            Request request = new Request();
            request.setModule("contract");
            request.setAction("ContractTariffPlan");
            request.setAttribute("id", data.getId());
            request.setAttribute("showUsed", showUsedOnlyFlag.isSelected() ? 1 : 0);
            request.setAttribute("useFilter", useFilterFlag.isSelected() ? 1 : 0);
            request.setContractId(EntityTariffsPropertiesPanel.this.getContext().getContractId());
            request.setAttribute("mid", EntityTariffsPropertiesPanel.this.getContext().getModuleId());
            Document doc = TransferManager.getDocument(request);
            if (ClientUtils.checkStatus(doc)) {
                // Cleared first so that toggling a filter replaces the list rather than adding to
                // it.
                tariffData.clear();
                XMLUtils.selectElements(doc, "//tariffPlans/item").forEach(a -> tariffData.add(new IdTitle(Utils.parseInt(a.getAttribute("id")), a.getAttribute("title"))));
                tariffs.setData(tariffData);
                tariffs.setSelectedValue(tariffData.stream().filter(a -> a.getId() == data.getTariffPlanId()).findFirst().orElse(null), true);
            }
        }
    }

    /**
     * Column layout for contract tariffs. The plan name is not stored on the row, so it is
     * resolved through the tariff plan directory.
     */
    class EntityTariffTableModel extends BGTableModel<ContractTariff> {
        /**
         * Stays null if the directory could not be loaded in the constructor.
         */
        private Directory<TariffPlan> tariffPlanDirectory = null;

        public EntityTariffTableModel() {
            super(EntityTariffTableModel.class.getName());
            try {
                // Reads the outer panel's context, which is why the model is created from jbInit
                // rather than at field initialisation.
                tariffPlanDirectory = EntityTariffsPropertiesPanel.this.getContext().getDirectory(TariffPlan.class, 0);
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("ТП#ID", 50, 50, 50, "tariffPlanId", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Позиция", 50, 75, 100, "position", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Наименование", 100, 300, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Период", 180, 180, 180, "period", true);
            addColumn("Комментарий", 100, 300, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValue(ContractTariff contractTariff, int column) throws BGException {
            // Only the title column is computed here; every other column goes to the superclass by
            // its identifier. A plan id missing from the directory shows a placeholder text.
            String identifier = getIdentifier(column);
            if ("title".equals(identifier)) {
                TariffPlan tariffPlan = tariffPlanDirectory.get(contractTariff.getTariffPlanId());
                return tariffPlan != null ? tariffPlan.getTitle() : "<ТАРИФ НЕ НАЙДЕН>";
            }
            return super.getValue(contractTariff, column);
        }
    }
}
