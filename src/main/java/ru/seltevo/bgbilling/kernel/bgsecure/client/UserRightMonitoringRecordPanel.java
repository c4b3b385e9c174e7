/*
 * Swing panel for managing recordings of a user's actions. It lists request record logs in a table
 * and lets the operator start a recording for a chosen user, stop one that is still running,
 * delete one, and inspect or remove its recorded actions in a panel below the table. Server calls
 * go through RoleService, which getRoleService fetches lazily and caches; deletion is the
 * exception and looks up its own web service. After each change the list is reloaded with
 * performAction("refresh"), whose handler also hides the actions panel. A record counts as in
 * progress while its end recording time is null, and that test drives the popup menu, the filter
 * and the edit action.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.common.BGDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGToolBar;
import ru.seltevo.bgbilling.client.common.BGToolTip;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RecordAction;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

public class UserRightMonitoringRecordPanel
        extends BGUPanel
{
    /**
     * Stays null until getRoleService first needs it, then holds the cached port.
     */
    private RoleService roleService;
    /**
     * Item id 0 shows every record and id 1 only records still being written; the item listener in
     * jbInit reads these ids.
     */
    private final BGUComboBox<IdTitle> filter = new BGUComboBox<>();
    /**
     * Starts hidden and is shown by showActionsPanel for the selected record.
     */
    private RequestLogActionsPanel requestLogActionsPanel;
    private RequestRecordLogTable recordLogTable;

    public UserRightMonitoringRecordPanel(ClientContext context)
    {
        super(context);
    }

    @Override
    protected void jbInit()
            throws Exception
    {
        requestLogActionsPanel = new RequestLogActionsPanel(getContext());
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem showActions = new JMenuItem("Показать действия");
        showActions.addActionListener(e -> showActionsPanel());
        JMenuItem stopRecordActions = new JMenuItem("Завершить запись действий");
        // Stopping goes through performAction with the "edit" key instead of calling the service
        // here.
        stopRecordActions.addActionListener(e -> performAction("edit"));
        recordLogTable = new RequestRecordLogTable(getContext());
        recordLogTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The menu is rebuilt on each right click, so the stop item appears only for a
                // record without an end time. It acts on the current table selection, not on the
                // row under the pointer.
                if (e.getButton() == MouseEvent.BUTTON3 && recordLogTable.getSelectedRequest() != null)
                {
                    popupMenu.removeAll();
                    popupMenu.add(showActions);
                    if (recordLogTable.getSelectedRequest().getEndRecordingTime() == null)
                    {
                        popupMenu.add(stopRecordActions);
                    }
                    popupMenu.show(recordLogTable, e.getX(), e.getY());
                }
            }
        });

        BGButton createUserActionsRecord = new BGButton("Создать запись");
        // The dialog builds, centers and shows itself in its constructor, so creating it is all
        // this needs to do.
        createUserActionsRecord.addActionListener(e -> new CreateUserActionsRecordDialog());

        filter.addItem(new IdTitle(0, "Все"));
        filter.addItem(new IdTitle(1, "В процессе"));
        filter.addItemListener(e -> {

            // A selection change fires one event for the deselected item and one for the newly
            // selected one, so reacting only to SELECTED loads the list once per change.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                try
                {
                    // Filtering is done on the client: the full list is fetched, then only records
                    // with a null end time are kept. For example, three records of which one has
                    // no end time leave one row.
                    if (filter.getSelectedItem() != null && filter.getSelectedItem().getId() > 0)
                    {
                        recordLogTable.setData(getRoleService().searchRequestRecordLogList().getList()
                                .stream()
                                .filter(requestRecordLog -> requestRecordLog.getEndRecordingTime() == null)
                                .collect(Collectors.toList()));
                    }
                    else
                    {
                        recordLogTable.setData(getRoleService().searchRequestRecordLogList().getList());
                    }
                }
                catch (BGException ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });

        // The label gets weightx 1, so it absorbs spare width and pushes the label and combo to
        // the right. The table and the actions panel both get weighty 1 and share the height
        // whenever the panel is visible.
        setLayout(new GridBagLayout());
        add(createUserActionsRecord,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(new JLabel("Показать:"),
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 0, 5), 0, 0));
        add(filter,
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 0, 5), 0, 0));
        add(new JScrollPane(recordLogTable),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(requestLogActionsPanel,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private void showActionsPanel()
    {
        // This is reached only from the popup, which is shown only when a record is selected.
        Set<RecordAction> actions = recordLogTable.getSelectedRequest().getActions();
        // With no actions the panel is neither shown nor updated.
        if (Utils.isEmptyCollection(actions))
        {
            return;
        }
        requestLogActionsPanel.showPanel(actions);
    }


    private RoleService getRoleService()
    {
        if (roleService == null)
        {
            roleService = getContext().getPort(RoleService.class);
        }
        return roleService;
    }

    @Override
    protected void initActions()
    {
        // Refresh always loads the unfiltered list, whatever the combo shows. It hides the actions
        // panel because its rows belong to the data that was just replaced.
        new BGActionRefresh(e -> {
            recordLogTable.setData(getRoleService().searchRequestRecordLogList().getList());
            if (requestLogActionsPanel.isVisible())
            {
                requestLogActionsPanel.setVisible(false);
            }
        });

        new BGActionNew(e -> new CreateUserActionsRecordDialog());

        new BGActionEdit(e -> {
            // Only a record still in progress can be stopped; a finished one gets a message saying
            // it cannot be changed. Stopping is keyed by the record's user id, not by the record
            // itself.
            RequestRecordLog requestRecordLog = recordLogTable.getSelectedRequest();
            if (requestRecordLog != null)
            {
                if (requestRecordLog.getEndRecordingTime() == null)
                {
                    if (ClientUtils.confirm("Завершить запись действий пользователя?", "Завершить запись"))
                    {
                        getRoleService().stopRecordingActions(requestRecordLog.getUserId());
                        performAction("refresh");
                    }
                }
                else
                {
                    ClientUtils.showMessageDialog("Данная запись завершена и не подлежит изменению");
                }
            }
        });

        new BGActionDelete(e -> {
            // Deletion asks for confirmation using the record's title and then reloads the list.
            RequestRecordLog record = recordLogTable.getSelectedRequest();
            if (record == null)
            {
                ClientUtils.showMessageDialog("Выберите запись для удаления");
                return;
            }
            if (ClientUtils.confirmDelete(record.getTitle()))
            {
                getContext().getWebService(RoleService.class, 0 )
                        .deleteRequestRecordLog(record);
                performAction("refresh");
            }
        });
    }

    private final class CreateUserActionsRecordDialog
            extends BGDialog
    {
        public CreateUserActionsRecordDialog()
        {
            getContentPane().setLayout(new GridBagLayout());

            // The same size is set as size, maximum and preferred, so the later pack keeps the
            // dialog at 500 by 300.
            Dimension dimension = new Dimension(500, 300);
            setSize(dimension);
            setMaximumSize(dimension);
            setPreferredSize(dimension);
            // Closing only hides the dialog, just as a successful apply does.
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            setTitle("Запись действий");

            add(createSettingsPanel(),
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            pack();
            moveWindowToCenterScreen();
            setVisible(true);
        }

        private JPanel createSettingsPanel()
        {
            JPanel panel;
            final JTextField title = new JTextField();
            final BGUComboBox<User> users = new BGUComboBox<>();
            // If loading users fails, the error is shown and the combo stays empty, so apply then
            // reports that no user is chosen.
            try
            {
                users.setData(getContext().getPort(UserService.class).listUsers());
            }
            catch (BGException e)
            {
                ClientUtils.showErrorMessageDialog(e);
            }
            BGButton apply = new BGButton("Начать запись действий");
            apply.addActionListener(e -> {

                try
                {
                    // The user is checked before the title, so only the first missing field gets
                    // an error tooltip.
                    User selectedUser = users.getSelectedItem();
                    if (selectedUser == null)
                    {
                        BGToolTip.showErrorMessage(users, "Не выбран пользователь!");
                        return;
                    }
                    if (Utils.isBlankString(title.getText()))
                    {
                        BGToolTip.showErrorMessage(title, "Не указано название");
                        return;
                    }
                    // The dialog is hidden and the list reloaded only after the server call
                    // succeeds. On BGException the message is shown and the dialog stays open with
                    // its input intact.
                    getRoleService().startRecordingActions(selectedUser.getId(), title.getText());
                    setVisible(false);
                    performAction("refresh");
                }
                catch (BGException ex)
                {
                    ClientUtils.showErrorMessageDialog(ex.getMessage());
                }
            });

            // GridBagLayout copies the constraints on each add, so one object can be reused.
            // Changing weighty and anchor before the last add affects only the button, which
            // weighty 1 pushes to the bottom left.
            GridBagConstraints constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0);
            panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Укажите название"), constraints);
            panel.add(title, constraints);
            panel.add(new JLabel("Выберите пользователя"), constraints);
            panel.add(users, constraints);
            constraints.weighty = 1;
            constraints.anchor = GridBagConstraints.SOUTHWEST;
            panel.add(apply, constraints);

            return panel;
        }
    }

    private final class RequestLogActionsPanel
            extends JPanel
    {
        private final ActionsTableModel actionsTableModel;

        public RequestLogActionsPanel(ClientContext clientContext)
        {
            // The model loads the module and plugin lists once, when the panel is built.
            actionsTableModel = new ActionsTableModel(clientContext);
            setLayout(new GridBagLayout());
            // Hidden until showPanel fills the table.
            setVisible(false);
            BGSwingUtilites.wrapEmptyBorder(this);

            BGToolBar toolBar = new BGToolBar();
            toolBar.add(new BGUAction("remove", "Удалить действие", ClientUtils.getIcon("delete")) {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // The record is taken from the current selection in the main table, and
                        // nothing happens without one.
                        RequestRecordLog openedRecordLog = recordLogTable.getSelectedRequest();
                        if (openedRecordLog == null)
                        {
                            return;
                        }
                        // Removes from the selected record's action set whatever getSelectedRow
                        // returns, then saves the whole record. This assumes a row is selected in
                        // the actions table.
                        openedRecordLog.getActions().remove(actionsTableModel.getSelectedRow());
                        // The whole record is saved with its reduced action set. The main list is
                        // then reloaded, and the actions table is refilled from this local
                        // record's set.
                        getRoleService().updateRequestLog(openedRecordLog);
                        recordLogTable.setData(getRoleService().searchRequestRecordLogList().getList());
                        actionsTableModel.setData(new ArrayList<>(openedRecordLog.getActions()));
                    }
                    catch (BGException ex)
                    {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            });

            BGButton hidePanel = new BGButton("Закрыть");
            hidePanel.addActionListener(e -> setVisible(false));
            BGUTable actionsTable = new BGUTable(actionsTableModel);
            // Single selection means the remove action deals with one action at a time.
            actionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            add(toolBar,
                    new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            add(new JScrollPane(actionsTable),
                    new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            add(hidePanel,
                    new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        }


        private void showPanel(Set<RecordAction> actions)
        {
            // The set is copied into a list for the model, so the row order follows the set's
            // iteration order.
            actionsTableModel.setData(new ArrayList<>(actions));
            setVisible(true);
        }
    }

    private static final class ActionsTableModel
            extends BGTableModel<RecordAction>
    {
        /**
         * Left null if loading fails in the constructor, which is why getValueAt checks the lists
         * before searching them.
         */
        private List<BGModule> moduleList;

        /**
         * Installed plugins, matched by getValueAt against module ids that contain "p".
         */
        private List<BGInstalledModule> pluginList;

        public ActionsTableModel(ClientContext clientContext)
        {
            super("Actions");
            try
            {
                ModuleService moduleService = clientContext.getWebService(ModuleService.class);
                moduleList = moduleService.moduleList();
                pluginList = moduleService.installedPluginList();
            }
            catch (BGException e)
            {
                ClientUtils.showErrorMessageDialog(e);
            }
        }

        @Override
        protected void initColumns()
        {
            // Column index 1, the module, is resolved to a title in getValueAt; the other columns
            // are read by the base model from the named properties.
            addColumn("Описание", -1, -1, -1, "description", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Модуль", 50, 50, -1, "moduleId", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Сервис", 150, 150, -1, "service", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Действие", 150, 150, -1, "operation", false, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValueAt(RecordAction val, int column) throws BGException
        {
            // Traces: "0" gives the kernel label; "p12" looks for plugin 12 and returns its title,
            // or "p12" if none matches; "5" looks for module 5 and returns its title or "5".
            if (column == 1)
            {
                String moduleName = "";
                String moduleId = Utils.maskBlank(val.getModuleId(), "");
                if ("0".equals(moduleId))
                {
                    moduleName = "Ядро";
                }
                else
                {
                    // plugin ids are prefixed with "p"
                    if (moduleId.contains("p") && Utils.notEmptyCollection(pluginList))
                    {
                        // The replace strips every "p", not just a prefix. When the plugin list is
                        // empty, ids with "p" fall through to the module branch instead.
                        String pluginId = moduleId.replace("p", "");
                        Optional<BGInstalledModule> plugin = pluginList.stream()
                                .filter(p -> p.getId() == Utils.parseInt(pluginId, 0))
                                .findFirst();
                        return plugin.isPresent() ? plugin.get().getTitle() : moduleId;
                    }
                    else if (Utils.notEmptyCollection(moduleList))
                    {
                        Optional<BGModule> module = moduleList.stream()
                                .filter(m -> m.getId() == Utils.parseInt(moduleId, 0))
                                .findFirst();
                        return module.isPresent() ? module.get().getTitle() : moduleId;
                    }
                }
                // Reached with the kernel label for "0", or with an empty string when neither list
                // has any entries.
                return moduleName;
            }
            // Every column other than the module uses the base model's value.
            return super.getValueAt(val, column);
        }
    }
}
