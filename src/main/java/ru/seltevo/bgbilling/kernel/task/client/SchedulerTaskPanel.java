/*
 * Swing panel that lists scheduler tasks loaded through SchedulerService and filters them by
 * module and by enabled status. jbInit lays out the filter and status boxes above the table, loads
 * the module list with setData, and then runs the "refresh" action. Refresh stores the full task
 * list, rebuilds the table rows in doFilter and shows the server's count of queued tasks. A task
 * with more than one dependent task becomes a header row followed by one row per dependent task.
 * Double-click, the popup menu and the toolbar actions all work on the selected TaskTableRow.
 */
package ru.seltevo.bgbilling.kernel.task.client;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

public class SchedulerTaskPanel
    extends BGUPanel
{
    /**
     * Action names shared by the popup menu items in getTablePanel and the DefaultAction instances
     * that initActions registers under the same keys.
     */
    private static final String RUN_NOW_ACTION = "task.runnow";
    private static final String DISABLE_ENABLE_TASK_ACTION = "task.disableEnable";

    private static final long serialVersionUID = 1L;

    private BGComboBox<ComboBoxItem> filterModuleComboBox = new BGComboBox<>();
    private BGComboBox<ComboBoxItem> filterStatusComboBox = new BGComboBox<>();
    private TaskTableModel taskTableModel;
    private BGUTable taskTable;
    /**
     * Unfiltered task list from the last refresh; doFilter rebuilds the table rows from it each
     * time a filter changes, without calling the server.
     */
    private List<LightweightTaskData> lightweightTaskDatas;
    private JLabel statusLabel = new JLabel();

    private SchedulerService schedulerService;

    protected List<KeyValue> modules;
    /**
     * Priority ids and titles used by getPriorityTitle; the entry at index 1 is the fallback title
     * for any priority not listed here.
     */
    protected List<IdTitle> priorityItems = Arrays.asList(
            new IdTitle(1, "минимальный"),
            new IdTitle(5, "нормальный"),
            new IdTitle(10, "максимальный"));
    /**
     * Status filter choices; id -1 disables status filtering, and 0 and 1 are compared with
     * TaskStatus.getStatus() in doFilter.
     */
    protected List<IdTitle> statusItems = Arrays.asList(
            new IdTitle(-1, "------"),
            new IdTitle(0, "выключена"),
            new IdTitle(1, "включена"));

    public SchedulerTaskPanel( ClientContext ctx )
    {
        super(ctx);
    }

    /* (non-Javadoc)
     * @see ru.seltevo.bgbilling.client.common.BGUPanel#jbInit()
     */
    @Override
    protected void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());
        add(getTopPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(getTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Reloads the task list every time the panel gains focus, so changes saved from a
        // TaskEditor show up without a manual refresh.
        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained( FocusEvent e )
            {
                performAction("refresh");
            }
        });

        // setData must fill the module combo box before the first refresh, because doFilter reads
        // that box's selected item.
        setData();
        performAction("refresh");
    }

    private JPanel getTopPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getFilterPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(getStatusPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getFilterPanel()
    {
        // Each change of module or status filter rebuilds the rows from the cached list.
        filterModuleComboBox.addActionListener(e -> doFilter());
        ComboBoxItem[] items = new ComboBoxItem[statusItems.size()];

        for (int i = 0; i < statusItems.size(); i++)
        {
            IdTitle idTitle = statusItems.get(i);

            items[i] = new ComboBoxItem(idTitle.getId(), idTitle.getTitle());
        }

        filterStatusComboBox.setModel(new DefaultComboBoxModel<>(items));
        // Index 2 preselects "включена" (id 1), so only enabled tasks are shown at first; it is
        // set before the listener is added, so no filter pass runs here.
        filterStatusComboBox.setSelectedIndex(2);
        filterStatusComboBox.addActionListener(e -> doFilter());

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Фильтр"));
        panel.add(new JLabel("Модуль: "), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 3, 0), 0, 0));
        panel.add(filterModuleComboBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 3, 5), 0, 0));
        panel.add(new JLabel("Статус: "), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 25, 3, 0), 0, 0));
        panel.add(filterStatusComboBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 3, 5), 0, 0));

        return panel;
    }

    private JPanel getStatusPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Статус планировщика"));
        panel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 10, 3, 10), 0, 0));
        return panel;
    }

    private JPanel getTablePanel()
    {
        JMenuItem runNowItem = new JMenuItem("Выполнить сейчас");
        runNowItem.addActionListener(e -> performAction(RUN_NOW_ACTION));
        JMenuItem enableDisableItem = new JMenuItem("Включить/Выключить задачу");
        enableDisableItem.addActionListener(e -> performAction(DISABLE_ENABLE_TASK_ACTION));
        final JPopupMenu popup = new JPopupMenu();
        popup.add(runNowItem);
        popup.add(enableDisableItem);

        taskTableModel = new TaskTableModel();
        taskTable = new BGUTable(taskTableModel);
        taskTable.setAutoRowHeight(true);
        taskTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A left double-click opens the editor. A right click shows the popup only when the
        // clicked row is the selected row, so the popup actions always work on the row the user
        // sees highlighted.
        taskTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                    performAction("edit");
                if (e.getButton() == MouseEvent.BUTTON3 && taskTableModel.getSelectedRowIndex() == taskTable.rowAtPoint(e.getPoint()))
                    popup.show(taskTable, e.getX(), e.getY());
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JScrollPane(taskTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Fills the module filter from the service's module and plugin list; an entry whose key is
     * "-1" becomes a BGComboBox.Separator instead of a selectable item.
     */
    private void setData()
            throws BGException
    {
        modules = getSchedulerService().getModuleAndPluginList();
        ComboBoxItem[] items = new ComboBoxItem[modules.size()];

        for (int i = 0; i < modules.size(); i++)
        {
            KeyValue current = modules.get(i);
            items[i] =
                    "-1".equals(current.getKey())
                            ? new BGComboBox.Separator(current.getValue())
                            : new ComboBoxItem(current.getKey(), current.getValue());
        }

        filterModuleComboBox.setModel(new DefaultComboBoxModel<ComboBoxItem>(items));
    }

    /**
     * Looks up the service port once and caches it for later calls.
     */
    protected SchedulerService getSchedulerService()
    {
        if (schedulerService == null)
            schedulerService = getContext().getPort(SchedulerService.class);
        return schedulerService;
    }

    /**
     * The module key is a string: a leading "p" marks a plugin, and the rest is the numeric id.
     * For example, "p3" gives isPlugin true and id 3, while "5" gives a module with id 5.
     */
    private void doFilter()
    {
        String filterValue = (String)filterModuleComboBox.getSelectedItem().getObject();
        boolean isPlugin = filterValue.startsWith("p");
        int id = Utils.parseInt(isPlugin ? filterValue.substring(1) : filterValue);

        // The status item's value is parsed with -1 as the default, and -1 means any status.
        int filterStatusId = Utils.parseInt((String)filterStatusComboBox.getSelectedItem().getObject(), -1);

        List<TaskTableRow> rows = new ArrayList<>();
        lightweightTaskDatas.forEach(t ->
        {
            // A filter id of -2 accepts every task. Otherwise an ordinary task must match both the
            // plugin flag and the id, and a task whose moduleId is -2 matches when any of its
            // dependent tasks does.
            boolean addModule = id == -2;
            addModule = addModule || t.getModuleId() > -2 && t.isPlugin() == isPlugin && t.getModuleId() == id;
            addModule = addModule || t.getModuleId() == -2 && t.getDependentTasks().stream().anyMatch(dt -> dt.isPlugin() == isPlugin && dt.getModuleId() == id);

            // Status is matched the same way: a task with moduleId -2 passes if its own status or
            // the status of any dependent task equals the filter.
            boolean addStatus = filterStatusId == -1;
            addStatus = addStatus || t.getModuleId() > -2 && t.getTaskStatus().getStatus() == filterStatusId;
            addStatus = addStatus || t.getModuleId() == -2
                    && (t.getTaskStatus().getStatus() == filterStatusId || t.getDependentTasks().stream()
                            .anyMatch(dt -> dt.getTaskStatus().getStatus() == filterStatusId));

            if (addModule && addStatus)
            {
                List<DependentTask> dependentTasks = t.getDependentTasks();
                // Only tasks with two or more dependent tasks are expanded. A task with exactly
                // one dependent stays a single row that carries that dependent, so its title,
                // module and status come from the dependent.
                boolean isBatch = dependentTasks != null && dependentTasks.size() > 1;

                TaskTableRow row = new TaskTableRow();
                row.lightweightTaskData = t;
                row.isBatch = isBatch;

                if (dependentTasks != null && dependentTasks.size() == 1)
                    row.dependentTask = dependentTasks.get(0);

                rows.add(row);

                // Example: a task with 3 dependent tasks adds 4 rows, a header row with a null
                // dependentTask and then one row for each dependent, all flagged isBatch.
                if (isBatch)
                    for (int i = 0; i < dependentTasks.size(); i++)
                    {
                        row = new TaskTableRow();
                        row.lightweightTaskData = t;
                        row.isBatch = isBatch;
                        row.dependentTask = dependentTasks.get(i);
                        rows.add(row);
                    }
            }
        });

        taskTableModel.setData(rows);
    }

    /* (non-Javadoc)
     * @see ru.seltevo.bgbilling.client.common.BGUPanel#initActions()
     */
    @Override
    protected void initActions()
    {
        // обновление
        new BGActionRefresh(e ->
        {
            // Reloads the tasks, then reapplies the current filters, then updates the queue label
            // with getActiveTaskCount.
            lightweightTaskDatas = getSchedulerService().getSchedulerTasks(null);
            doFilter();

            int runTaskCount = getSchedulerService().getActiveTaskCount();
            statusLabel.setText("В очереди " + runTaskCount + " \"тяжелых\" задач");
        });

        // новая задача
        new BGActionNew(e -> new TaskEditor("Добавление нового задания",
                        new LightweightTaskData(), this).open());

        // редактирование
        new BGActionEdit(e ->
        {
            // The editor gets the row's parent LightweightTaskData, so editing a dependent row
            // opens the whole task.
            taskTableModel.optSelectedRow().ifPresentOrElse(
                            task -> new TaskEditor("Редактор задания",
                                            task.lightweightTaskData, this).open(),
                            () -> ClientUtils.showErrorMessageDialog("Выберите задание!"));
        });

        // удаление
        new BGActionDelete(e ->
        {
            TaskTableRow selectedTask = taskTableModel.getSelectedRow();

            if (selectedTask != null)
            {
                if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы уверены, что хотите удалить задачу планировщика?",
                                "Подтверждение удаления", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION)
                {
                    // Deletion always uses the parent task id, so choosing a dependent row deletes
                    // the whole task after confirmation.
                    getSchedulerService().deleteTask(selectedTask.lightweightTaskData.getId());
                    performAction("refresh");
                }
            }
            else
            {
                ClientUtils.showErrorMessageDialog("Выберите задачу!");
            }
        });

        // выполнить сейчас
        new DefaultAction(RUN_NOW_ACTION, "Выполнить сейчас")
        {
            @Override
            public void actionPerformedImpl( ActionEvent e )
                    throws Exception
            {
                TaskTableRow selectedTask = taskTableModel.getSelectedRow();
                if (selectedTask == null)
                {
                    ClientUtils.showErrorMessageDialog("Выберите задачу!");
                    return;
                }

                DependentTask selectedDependentTask = selectedTask.dependentTask;
                LightweightTaskData selectedLightweightTaskData = selectedTask.lightweightTaskData;

                // For a row that carries one dependent task, the parent is cloned and the clone's
                // dependent list is cut down to that single task before it goes to
                // immediateRunOneTask, so only that part runs.
                if (selectedTask.dependentTask != null)
                {
                    LightweightTaskData taskData = selectedLightweightTaskData.clone();
                    taskData.getDependentTasks().clear();
                    taskData.getDependentTasks().add(selectedDependentTask);
                    getSchedulerService().immediateRunOneTask((taskData.getDependentTasks().size() > 0) ? taskData : null);
                }
                else if (selectedDependentTask == null && selectedLightweightTaskData != null
                        && Utils.notEmptyCollection(selectedLightweightTaskData.getDependentTasks()))
                {
                    // Any row without its own dependent task runs the whole task through
                    // immediateRun, whether or not the task has dependents.
                    getSchedulerService().immediateRun(selectedLightweightTaskData);
                }
                else
                {
                    getSchedulerService().immediateRun(selectedLightweightTaskData);
                }
            }
        };

        // включить/выключить
        new DefaultAction(DISABLE_ENABLE_TASK_ACTION, "Включить/Выключить задачу")
        {
            @Override
            public void actionPerformedImpl( ActionEvent e )
                    throws Exception
            {
                // Handles multiple selection: each selected row is toggled, its parent task is
                // saved, and the list is refreshed once at the end.
                List<TaskTableRow> selectedTasks = taskTableModel.getSelectedRows();

                if (selectedTasks != null && selectedTasks.size() > 0)
                {
                    for (TaskTableRow task : selectedTasks)
                    {
                        // A dependent row flips only that dependent's status inside the parent,
                        // and other rows flip the parent's status. ENABLE becomes DISABLE, and any
                        // other value, null included, becomes ENABLE.
                        if (task.dependentTask != null)
                            task.dependentTask.setTaskStatus(
                                    task.dependentTask.getTaskStatus() == TaskStatus.ENABLE ? TaskStatus.DISABLE : TaskStatus.ENABLE);
                        else
                            task.lightweightTaskData.setTaskStatus(
                                    task.lightweightTaskData.getTaskStatus() == TaskStatus.ENABLE ? TaskStatus.DISABLE : TaskStatus.ENABLE);

                        // The whole parent task is sent, because a dependent task's new status
                        // only reaches the server as part of its parent.
                        getSchedulerService().updateTask(task.lightweightTaskData);
                    }

                    performAction("refresh");
                }
                else
                    ClientUtils.showErrorMessageDialog("Выберите задачу!");
            }
        };
    }

    /**
     * One table row. A null dependentTask means the row shows the task itself, and a non-null one
     * means it shows that dependent task. isBatch marks every row of a task with more than one
     * dependent.
     */
    class TaskTableRow
    {
        boolean isBatch = false;
        LightweightTaskData lightweightTaskData;
        DependentTask dependentTask;
    }

    /**
     * Column identifiers given in initColumns are the keys that getValue switches on.
     */
    class TaskTableModel
        extends BGTableModel<TaskTableRow>
    {
        public TaskTableModel()
        {
            super(TaskTableModel.class.getName());
        }

        /* (non-Javadoc)
         * @see ru.seltevo.common.client.table.BGTableModel#initColumns()
         */
        @Override
        protected void initColumns()
        {
            addColumn("№", 40, 50, 60, "id", false, DecimalTableCellRenderer.INTEGER());
            addColumn("Модуль", -1, 150, 150, "moduleName", false);
            addColumn("Название задачи", 150, 200, -1, "title", false, new TitleTableCellRenderer());
            addColumn("Комментарий", 50, 100, -1, "comment");
            addColumn("Период", 160, 170, 180, "periodString", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Статус", -1, 110, 110, "taskStatus", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Приоритет", -1, 120, 120, "priorityTitle", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Время запуска", -1, -1, -1, "start");
        }

        /* (non-Javadoc)
         * @see ru.seltevo.common.client.table.BGTableModel#getValue(java.lang.Object, int)
         */
        @Override
        public Object getValue( TaskTableRow val, int column )
                throws BGException
        {
            String identifier = getIdentifier(column);
            // Main rows are ordinary task rows and batch header rows. The id, period and start
            // columns are blank on a batch's dependent rows, so these values show once per task.
            boolean isMainRow = !val.isBatch || (val.isBatch && val.dependentTask == null);

            switch (identifier)
            {
                case "id": return isMainRow ? val.lightweightTaskData.getId() : "";
                // A header row of a task with moduleId -2 shows the batch label with its dependent
                // count, for example "Пакетное задание (Задач: 3)". Other rows show the
                // dependent's title when there is one, otherwise the task's title.
                case "title": return val.dependentTask == null && val.lightweightTaskData.getModuleId() == -2
                        ? "Пакетное задание (Задач: " + val.lightweightTaskData.getDependentTasks().size() + ")"
                        : (val.dependentTask == null
                                ? val.lightweightTaskData.getTitle()
                                : val.dependentTask.getTitle());
                case "periodString": return isMainRow ? TimeUtils.formatPeriod(val.lightweightTaskData.getPeriod()) : "";
                case "comment": return val.dependentTask != null ? val.dependentTask.getComment() : val.lightweightTaskData.getComment();
                case "moduleName": return getModuleName(val);
                case "taskStatus": return getStatusTitle(val);
                case "priorityTitle": return getPriorityTitle(val);
                case "start": return isMainRow ? start(val.lightweightTaskData) : "";
                default: return super.getValue(val, column);
            }
        }

        /**
         * Module name comes from the dependent task when the row has one; a null name shows as an
         * empty cell.
         */
        private String getModuleName( TaskTableRow val )
        {
            String moduleName = val.dependentTask != null ? val.dependentTask.getModuleName() : val.lightweightTaskData.getModuleName();

            return moduleName != null ? moduleName : "";
        }

        /**
         * Status text comes from the dependent task when present, otherwise from the task, and
         * null shows as an empty cell.
         */
        private String getStatusTitle( TaskTableRow val )
        {
            TaskStatus taskStatus = val.dependentTask != null ? val.dependentTask.getTaskStatus() : val.lightweightTaskData.getTaskStatus();

            return taskStatus != null ? taskStatus.getStatusTitle() : "";
        }

        /**
         * A dependent task's priority of 0 falls back to the parent's priority, and a value with
         * no title falls back to the middle entry. For example, priority 7 shows "нормальный".
         */
        private String getPriorityTitle( TaskTableRow val )
        {
            int priority = val.dependentTask != null ? val.dependentTask.getPriority() : val.lightweightTaskData.getPriority();

            if (priority == 0)
                priority = val.lightweightTaskData.getPriority();

            for (IdTitle idTitle : priorityItems)
                if (idTitle.getId() == priority)
                    return idTitle.getTitle();

            return priorityItems.get(1).getTitle();
        }

        /**
         * Joins the schedule fields in the order month, day of month, weekday, hour, minute, and
         * leaves out every field that unpacks to "*". For example, if only hour is "3" and minute
         * is "0", the result is "Часы: 3; Минуты: 0". When every field is "*", it returns "Каждую
         * минуту".
         */
        private String start( LightweightTaskData val )
        {
            String result = getTimeString(null, "Месяц", Utils.unpackValues(val.getMonth(), 1));
            result = getTimeString(result, "Дни месяца", Utils.unpackValues(val.getDay(), 1));
            result = getTimeString(result, "Дни недели", Utils.unpackValues(val.getDayOfWeek(), 1));
            result = getTimeString(result, "Часы", Utils.unpackValues(val.getHour(), 0));
            result = getTimeString(result, "Минуты", Utils.unpackValues(val.getMin(), 0));
            return result == null ? "Каждую минуту" : result;
        }

        /**
         * Adds "title: value" to the text built so far with "; " between parts. A "*" value adds
         * nothing and returns previous unchanged, which may still be null.
         */
        private String getTimeString( String previous, String title, String value )
        {
            String result = "*".equals(value) ? null : title + ": " + value;
            return result == null ? previous : previous == null ? result : previous + "; " + result;
        }
    }

    /**
     * Renders the title column with a left indent and a font style chosen from the kind of row.
     */
    public class TitleTableCellRenderer
            extends DefaultTableCellRenderer
    {
        private Font normal = null;
        private Font packet = null;
        private Font old = null;

        /**
         * All three fonts are made once from the renderer's default font: plain, bold 5% larger
         * for batch headers, and italic 5% larger.
         */
        public TitleTableCellRenderer()
        {
            old = getFont().deriveFont(Font.PLAIN);
            packet = old.deriveFont(Font.BOLD).deriveFont(old.getSize2D() * 1.05f);
            normal = old.deriveFont(Font.ITALIC).deriveFont(old.getSize2D() * 1.05f);
        }

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            TaskTableModel tableModel = (SchedulerTaskPanel.TaskTableModel)table.getModel();
            // The view row index is converted to a model index, so the right TaskTableRow is used
            // even when the table is sorted or filtered.
            TaskTableRow tableRow = tableModel.getRows().get(table.convertRowIndexToModel(row));

            // DefaultTableCellRenderer sets its own font and border here, so the custom border and
            // font have to be applied after this call or they would be overwritten.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Dependent rows inside a batch are indented 20 pixels, and all other rows 3 pixels.
            int left = tableRow.isBatch && tableRow.dependentTask != null ? 20 : 3;
            setBorder(BorderFactory.createEmptyBorder(1, left, 1, 3));
            // Plain font is used when the parent task has a class name, or when the row is a
            // non-batch row carrying its single dependent. Otherwise, batch headers are bold and
            // the remaining rows are italic.
            setFont(!Utils.notBlankString(tableRow.lightweightTaskData.getClassName())
                    && (tableRow.dependentTask == null || tableRow.isBatch)
                    ? (tableRow.isBatch && tableRow.dependentTask == null ? packet : normal) : old);

            return this;
        }
    }
}
