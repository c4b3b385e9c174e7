/*
 * Shows two scheduler lists stacked at equal height: the periodic tasks now running and the queue
 * of heavy tasks. Refresh reloads both tables from SchedulerService. Delete asks for confirmation
 * and then removes the selected heavy-queue task and refreshes; when nothing in that queue is
 * selected, it shows an error instead. Both table models are created inside the panel builders
 * called from jbInit, so jbInit must run before either action is used.
 */
package ru.seltevo.bgbilling.kernel.task.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.common.bean.PeriodicTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.table.BGTableModel;

public class SchedulerStatusPanel extends BGUPanel {
    private SchedulerService schedulerService = null;
    private RunningTaskTableModel tableHardTasksModel;
    private PeriodicTaskTableModel tablePeriodicTasksModel;

    public SchedulerStatusPanel(ClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        // Each row has weighty 0.5, so extra height is split evenly between the periodic and the
        // heavy-task tables.
        add(getPeriodicTasksPanel(), new GridBagConstraints(0, 0, 1, 1, 1f, 0.5, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(getHardTasksPanel(), new GridBagConstraints(0, 1, 1, 1, 1f, 0.5, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initActions() {
        new BGActionRefresh(e -> {
            // Both lists are fetched again on every refresh; nothing is cached between calls.
            tableHardTasksModel.setData(getSchedulerService().getRunningTaskList());
            tablePeriodicTasksModel.setData(getSchedulerService().getPeriodicTaskList());
        });

        new BGActionDelete(e -> {
            // Only the heavy-task table is used, so periodic tasks can't be deleted from this
            // panel.
            RunningTask selectedTask = tableHardTasksModel.getSelectedRow();
            if (selectedTask != null) {
                // Any answer other than yes, including closing the dialog, leaves the task in the
                // queue.
                if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить задачу из очереди?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                    // Deletes the task by its id, then refreshes so the table shows the server's
                    // current queue.
                    getSchedulerService().deleteCurrentRunTask(selectedTask.getId());
                    performAction("refresh");
                }
            } else {
                ClientUtils.showErrorMessageDialog("Выберите задачу из очереди тяжелых задач!");
            }
        });
    }

    /**
     * Looks up the service port from the context on first use and reuses it afterwards.
     */
    private SchedulerService getSchedulerService() {
        if (schedulerService == null) {
            schedulerService = getContext().getPort(SchedulerService.class);
        }
        return schedulerService;
    }

    private JPanel getPeriodicTasksPanel() {
        // The model is kept in a field because the refresh action fills it after the layout is
        // built.
        tablePeriodicTasksModel = new PeriodicTaskTableModel(PeriodicTaskTableModel.class.getName());

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Выполняемые периодические задачи"));
        panel.add(new JScrollPane(new BGUTable(tablePeriodicTasksModel)), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getHardTasksPanel() {
        // The model is kept in a field because refresh fills it and delete reads the selected row
        // from it.
        tableHardTasksModel = new RunningTaskTableModel(RunningTaskTableModel.class.getName());

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Очередь тяжелых задач"));
        panel.add(new JScrollPane(new BGUTable(tableHardTasksModel)), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Table model for the heavy-task queue; column 3 holds the start time.
     */
    static class RunningTaskTableModel extends BGTableModel<RunningTask> {

        public RunningTaskTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            addColumn("№", 50, 50, 50, "id", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Описание", -1, -1, -1, "description", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Статус", 200, 200, 200, "status", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Время запуска", 200, 200, 200, "startTime", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue(RunningTask val, int column) throws BGException {
            // A start time that is present is shown as a full date string; a null one is passed to
            // the base model unchanged.
            if (column == 3 && val.getStartTime() != null) {
                return TimeUtils.formatFullDate(val.getStartTime());
            }
            return super.getValue(val, column);
        }
    }

    /**
     * Periodic tasks need no custom getValue: all three columns take their values straight from
     * the base model.
     */
    static class PeriodicTaskTableModel extends BGTableModel<PeriodicTask> {

        public PeriodicTaskTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            addColumn("№", 50, 50, 50, "id", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Описание", -1, -1, -1, "description", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Количество", 100, 150, 200, "amount", true, DecimalTableCellRenderer.INTEGER());
        }
    }
}
