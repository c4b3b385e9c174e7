/*
 * Client panel that shows the scripts attached to the current contract in a table and lets the
 * user add, edit and delete them through the contract script service. The refresh action reloads
 * the table for the context's contract id. The new and edit actions open ScriptEditorDialog, whose
 * apply step saves the bean and then triggers a refresh and a contract tree update event. Both
 * service ports are fetched lazily from the context on first use and cached in fields, so the
 * context must be ready before any action runs.
 */
package ru.seltevo.bgbilling.kernel.contract.script.client;

import seltevo.billing.module.common.BGTextArea;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class ContractScriptPanel extends BGUPanel
{
    /**
     * Built on the first call to getTableModel and shared by the table and every action, so the
     * rows the actions read are the rows the user sees.
     */
    private ScriptTableModel tableModel = null;
    /**
     * Null until the matching getter first asks the context for the port; it is reused after that.
     */
    private EventScriptService eventScriptService = null;
    private ContractScriptService contractScriptService = null;

    @Override
    protected void jbInit() throws Exception
    {
        BGUTable table = new BGUTable(getTableModel());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double click anywhere on the table runs the same edit action as the edit command.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    performAction("edit");
                }
            }
        });

        setLayout(new GridBagLayout());
        // Weights of 1 on both axes with BOTH fill let the scroll pane take all of the panel's
        // free space.
        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Lazy getter; jbInit and the actions all go through it, so they share one model instance.
     */
    private ScriptTableModel getTableModel()
    {
        if (tableModel == null)
        {
            tableModel = new ScriptTableModel(ScriptTableModel.class.getName());
        }

        return tableModel;
    }

    @Override
    protected void initActions()
    {
        // Replaces the whole table content with the list the service returns for the context's
        // contract id.
        new BGActionRefresh(e -> getTableModel().setData(getContractScriptService().contractScriptList(getContext().getContractId())));
        // The dialog fills in defaults whenever the bean's id is below 1, so a freshly built bean
        // is edited as a new record.
        new BGActionNew(e -> new ScriptEditorDialog("Добавление скрипта", new ContractScript()).open());
        new BGActionEdit(e -> showEditDialog(getTableModel(), ScriptEditorDialog.class, "Редактирование скрипта"));

        new AbstractBGUPanel.BGActionDelete(e -> {
            // With no selected row, an error message asks the user to pick a script instead.
            getTableModel().optSelectedRow().ifPresentOrElse(
                    contractScript -> {
                        int idInt = contractScript.getId();
                        // Only positive ids reach the server, and the confirmation prompt appears
                        // only after that check passes, because && short-circuits.
                        if (idInt > 0 && ClientUtils.confirmDelete("скрипт"))
                        {
                            try
                            {
                                // If the delete throws, the error is shown and control still falls
                                // through to refresh, so the table is reloaded from the server
                                // either way.
                                getContractScriptService().contractScriptDelete(idInt);
                            }
                            catch (Exception ex)
                            {
                                ClientUtils.showErrorMessageDialog(ex);
                            }
                            performAction("refresh");
                        }
                    },
                    () -> ClientUtils.showErrorMessageDialog("Выберите скрипт для удаления")
            );
        });
    }

    /**
     * Used only by the editor dialog, to load the scripts a user can choose from.
     */
    private EventScriptService getEventScriptService()
    {
        if (eventScriptService == null)
        {
            eventScriptService = getContext().getPort(EventScriptService.class);
        }

        return eventScriptService;
    }

    private ContractScriptService getContractScriptService()
    {
        if (contractScriptService == null)
        {
            contractScriptService = getContext().getPort(ContractScriptService.class);
        }

        return contractScriptService;
    }

    /**
     * Table model of ContractScript rows with an id column followed by script, period and comment
     * columns, each bound by bean property name.
     */
    class ScriptTableModel extends BGTableModel<ContractScript>
    {
        public ScriptTableModel(String name)
        {
            super(name);
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn("Скрипт", 300, 400, 500, "script", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Период", 250, 250, 250, "period", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Комментарий", 250, 250, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Editor for one ContractScript that handles both new and existing records, telling them apart
     * by an id below 1.
     */
    public class ScriptEditorDialog extends BGEditorDialog<ContractScript>
    {
        /**
         * Filled on each doDialogPanel call; it stays null if that call's load fails.
         */
        private List<IdTitle> scriptItems = null;

        private BGTextArea comment = new BGTextArea(6, 10);
        private BGUList<IdTitle> scriptList = new BGUList<IdTitle>();
        private BGControlPanelPeriodNoB periodPanel = new BGControlPanelPeriodNoB();

        public ScriptEditorDialog(String title, ContractScript data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            // A RELATIVE x with y 0 puts the two panels side by side, left then right, with a 10
            // pixel gap before the right one.
            panel.add(getLeftPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getRightPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

            try
            {
                // If the service throws, the error is shown and scriptItems keeps its earlier
                // value, normally null, so the list gets no choices.
                scriptItems = getEventScriptService().getScriptList();
            }
            catch (Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }

            scriptList.setData(scriptItems);
            // Preselects and scrolls to the script whose id equals the bean's scriptId; with no
            // match, orElse passes null.
            if (scriptItems != null)
            {
                scriptList.setSelectedValue(
                        scriptItems.stream()
                                .filter(item -> item.getId() == data.getScriptId())
                                .findFirst()
                                .orElse(null),
                        true);
            }
            // A new record gets a period from today with no end and an empty comment; an existing
            // one shows its stored period and comment.
            periodPanel.setPeriod(data.getId() < 1 ? new Period(LocalDate.now(), null) : data.getPeriod());
            comment.setText(data.getId() < 1 ? "" : data.getComment());
        }

        private JPanel getLeftPanel()
        {
            // Single selection ensures getSelectedValue in doApply refers to exactly one script.
            scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Скрипт:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(BGSwingUtilites.wrapScrollPane(scriptList, 400, 200), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getRightPanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Период:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(periodPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
            // Only the comment area has nonzero weights, so it takes the extra space in the right
            // column.
            panel.add(new JScrollPane(comment), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

            return panel;
        }

        /**
         * Validates first and returns false without touching the bean when no script is chosen or
         * the period has no start date; only then are the fields copied and saved.
         */
        @Override
        public boolean doApply() throws Exception
        {
            IdTitle scriptItem = scriptList.getSelectedValue();
            if (scriptItem == null)
            {
                ClientUtils.showErrorMessageDialog("Не указан скрипт!");
                return false;
            }

            Period period = periodPanel.getPeriod();
            // An open period with a null end is accepted; only the start date is required.
            if (period.getDateFrom() == null)
            {
                ClientUtils.showErrorMessageDialog("Не указана начальная дата периода!");
                return false;
            }

            try
            {
                // The contract id always comes from the panel context, overwriting whatever the
                // bean held.
                data.setContractId(getContext().getContractId());
                data.setScriptId(scriptItem.getId());
                data.setPeriod(period);
                data.setComment(comment.getText());
                // Refresh and the tree event run only after this call returns normally; an
                // exception from any of the three lands in the catch and makes apply report
                // failure.
                getContractScriptService().contractScriptUpdate(data);

                performAction("refresh");
                EventBus.publish(new UpdateContractTreeEvent(getContext().getModuleId(), getContext().getContractId()));
            }
            catch (Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
                return false;
            }

            // True reports a successful save to the dialog.
            return true;
        }
    }
}
