/*
 * Shows the scheduler's task run log as a paged table, filtered by a date period and an optional
 * task. jbInit builds the controls, sets the period to the current month and loads the task list
 * once into the filter combo, with a leading "not selected" entry whose id is -1. Any change of
 * period, page or task fires the refresh action. Refresh sends the selected task id, the period
 * and the page to getTaskLog, then fills the table, takes the returned page state and shows the
 * total record count. The inner table model turns start and finish millisecond values into dates
 * and formats durations as hours, minutes, seconds and milliseconds.
 */
package ru.seltevo.bgbilling.kernel.task.client;

import seltevo.billing.module.common.BGControlPanelPeriodNavigation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.SearchResult;

public class SchedulerStatisticPanel extends BGUPanel {
    private BGUTable statisticTable;
    private SchedulerTaskLogTableModel tableModel;
    private BGControlPanelPages page;
    private JLabel recordCountLabel;
    private BGControlPanelPeriodNavigation periodPanel;
    private BGUComboBox<LightweightTaskData> taskFilter;
    private SchedulerService schedulerService;

    public SchedulerStatisticPanel(ClientContext context) {
        super(new GridBagLayout(), context);
    }


    @Override
    protected void jbInit() throws Exception {
        tableModel = new SchedulerTaskLogTableModel();
        statisticTable = new BGUTable(tableModel);
        periodPanel = new BGControlPanelPeriodNavigation();
        taskFilter = new BGUComboBox<>();
        page = new BGControlPanelPages();
        recordCountLabel = new JLabel();

        // The default period runs from the start to the end of the current month.
        periodPanel.setDateFrom(TimeUtils.getStartMonth(new Date()));
        periodPanel.setDateTo(TimeUtils.getEndMonth(new Date()));

        // The task list is fetched only here, with a null argument, so the filter keeps the tasks
        // that existed when the panel was built.
        List<LightweightTaskData> taskList = getSchedulerService().getSchedulerTasks(null);
        // DefaultComboBoxModel selects its first item, so this id -1 entry is the initial choice
        // and the first refresh sends -1 as the task id.
        taskList.add(0,new LightweightTaskData(-1, "Не выбрано"));
        taskFilter.setModel(getTaskList(taskList));

        JPanel pagePanel = new JPanel(new GridBagLayout());
        pagePanel.add(recordCountLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        pagePanel.add(page, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 10, 3, 3), 0, 0));

        add(getFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
        add(pagePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0));
        add(new JScrollPane(statisticTable), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));

        // A period or page change reloads with the current page index left as it is.
        PropertyChangeListener listener = e -> performAction("refresh");

        periodPanel.addPropertyChangeListener(listener);
        page.addPropertyChangeListener(listener);
        // A new task filter jumps back to page 1 before reloading, because the old page index may
        // not exist in the new result.
        taskFilter.addActionListener(e -> {
            page.setPageIndex(1);
            performAction("refresh");
        });
    }

    private JPanel getFilterPanel() {
        int gridx = 0;
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createTitledBorder("Фильтр"));

        panel.add(new JLabel("Период: "), new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 5, 0), 0, 0));
        panel.add(periodPanel, new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 5, 0), 0, 0));
        panel.add(new JLabel("Задача: "), new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 15, 5, 0), 0, 0));
        panel.add(taskFilter, new GridBagConstraints(gridx++, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 5, 5), 0, 0));

        return panel;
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

    /**
     * Rewrites each title in place with its id in front, e.g. id 5 titled "Backup" becomes "[#5]
     * Backup", and the placeholder becomes "[#-1] Не выбрано".
     */
    private DefaultComboBoxModel<LightweightTaskData> getTaskList(List<LightweightTaskData> taskList) {
        for (LightweightTaskData lightweightTaskData : taskList) {
            lightweightTaskData.setTitle(String.format("[#%d] %s", lightweightTaskData.getId(), lightweightTaskData.getTitle()));
        }
        return new DefaultComboBoxModel<> (taskList.toArray(new LightweightTaskData[0]));
    }


    @Override
    protected void initActions() {
        new BGActionRefresh(e -> {
            LightweightTaskData selectedTask = taskFilter.getSelectedItem();
            // The request uses the combo's selected task, the period panel's range and the pager's
            // current page.
            SearchResult<SchedulerTaskLog> result = getSchedulerService().getTaskLog(selectedTask.getId(), periodPanel.getPeriod(), page.getPage());
            tableModel.setData(result.getList());
            // The pager takes the page state the server returns, and the record count shown next
            // comes from it.
            page.setPage(result.getPage());
            recordCountLabel.setText("Всего записей: " + result.getPage().getRecordCount());
        });
    }


    class SchedulerTaskLogTableModel extends BGTableModel<SchedulerTaskLog> {
        /**
         * Milliseconds in one hour and in one minute, used to split a duration into its parts.
         */
        private final static long msPerHour = 3600000;
        private final static long msPerMin = 60000;

        /**
         * Hours, minutes and seconds are padded to at least two digits, milliseconds to three.
         */
        private DecimalFormat hourMinSecFormat = new DecimalFormat("00");
        private DecimalFormat msFormat = new DecimalFormat("000");

        public SchedulerTaskLogTableModel() {
            super(SchedulerTaskLogTableModel.class.getName());

        }

        @Override
        protected void initColumns() {
            // The order of columns sets the indices used in getValue: 2 is start, 3 is finish and
            // 4 is duration.
            addColumn("Код задачи", 100, 100, 100, "taskId", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Название задачи", -1, -1, -1, "taskTitle", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Время запуска", 200, 200, 200, "startTime", true, new DatetimeTableCellRenderer("dd.MM.yyyy HH:mm:ss.SSS"));
            addColumn("Время окончания", 200, 200, 200, "finishTime", true, new DatetimeTableCellRenderer("dd.MM.yyyy HH:mm:ss.SSS"));
            addColumn("Время выполнения, Ч:М:С.мс", 200, 200, 200, "duration", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }


        @Override
        public Object getValue(SchedulerTaskLog val, int column) throws BGException {
            switch (column) {
                // Start and finish times are millisecond values wrapped in Date so the datetime
                // renderer can format them.
                case 2 : {
                    return new Date(val.getStartTime());
                }
                case 3 : {
                    return new Date(val.getFinishTime());
                }
                case 4 : {
                    // Worked example: 3723456 ms gives hour=1, min=(3723456-3600000)/60000=2 and
                    // sec=(123456-120000)/1000=3, shown as "01:02:03.456".
                    long duration = val.getDuration();
                    long hour = duration / msPerHour;
                    long min = (duration - hour * msPerHour) / msPerMin;
                    long sec = (duration - hour * msPerHour - min * msPerMin) / 1000;

                    // Taking the remainder mod 1000 gives the leftover after whole seconds,
                    // because hours and minutes are whole multiples of 1000 ms.
                    long ms = duration % 1000;

                    String result = hourMinSecFormat.format(hour)
                                  + ":"
                                  + hourMinSecFormat.format(min)
                                  + ":"
                                  + hourMinSecFormat.format(sec)
                                  + "."
                                  + msFormat.format(ms);

                    return result;
                }
                // Task id and title, columns 0 and 1, come from the base model's value lookup.
                default: {
                    super.getValue(val, column);
                    return super.getValue(val, column);
                }
            }
        }
    }

}
