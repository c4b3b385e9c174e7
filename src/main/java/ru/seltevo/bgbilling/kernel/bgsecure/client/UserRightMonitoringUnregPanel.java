/*
 * Shows a paged table of unregistered request records fetched through RoleService, and lets the
 * user reload, recheck, delete selected or all records, and build a developer report. jbInit
 * builds the table and a control row of buttons, record counter and pager. initActions registers
 * the named actions that those buttons and the table popup look up in the action map. Every action
 * that changes records ends by running refresh, which reloads the pager's current page so table,
 * pager and counter agree. The nested table model renders the module and user columns itself,
 * resolving user names through a lazily loaded user directory.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.common.BGTextArea;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.SearchResult;

public class UserRightMonitoringUnregPanel
    extends BGUPanel
{
    /**
     * Set by refresh to the total record count reported in the returned page, not the number of
     * rows shown.
     */
    private final JLabel recordCountLabel = new JLabel();
    /**
     * Pager shared with refresh, which reads its page to request data and then writes back the
     * page object the server returned.
     */
    private final BGControlPanelPages pages = new BGControlPanelPages();

    /**
     * Created in jbInit; refresh and deleteRecords read rows through it.
     */
    private UnregRequestLogTableModel logTableModel = null;

    /**
     * Filled on first use by getUserDirectory and then reused for every rendered user cell.
     */
    private Directory<UserInfo> userDirectory;

    private boolean userDirectoryFailed;

    @Override
    protected void jbInit()
        throws Exception
    {
        logTableModel = new UnregRequestLogTableModel();

        BGUTable table = new BGUTable(logTableModel);
        // The action is looked up by name, so this string must match the name registered in
        // initActions.
        table.getPopupMenu().add(getActionMap().get("deleteRecords"));

        setLayout(new GridBagLayout());

        add(getUnregRequestControlPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private JPanel getUnregRequestControlPanel()
    {
        // Pager events whose property name starts with "to" reload the table for the newly chosen
        // page; other property changes are ignored.
        pages.addPropertyChangeListener(evt ->
        {
            if (evt.getPropertyName().startsWith("to"))
                performAction("refresh");
        });

        JButton btnRecheckUnregRecords = new JButton(getActionMap().get("recheck"));
        JButton btnClearUnregRecords = new JButton(getActionMap().get("deleteAllRecords"));
        JButton btnDevReport = new JButton(getActionMap().get("devReport"));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(btnRecheckUnregRecords, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(btnClearUnregRecords, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(btnDevReport, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // Only the counter label has a horizontal weight, so it absorbs spare width and pushes the
        // pager to the right edge.
        panel.add(recordCountLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(pages, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));

        return panel;
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(event ->
        {
            // Requests only the page currently selected in the pager.
            SearchResult<UnregRequestRecord> searchResult = getContext().<RoleService>getWebService(RoleService.class, 0).searchUnregRequestRecordList(pages.getPage());
            logTableModel.setData(searchResult.getList());
            // Writing the returned page back lets the pager show page counts computed by the
            // server.
            pages.setPage(searchResult.getPage());
            recordCountLabel.setText("Всего записей: " + Utils.formatInteger(searchResult.getPage().getRecordCount()));
        });

        new BGActionNew(event -> {});

        new BGActionEdit(event -> {});

        new BGActionDelete(event -> {});

        new BGDefaultAction("deleteRecords", "Удалить выбранные записи", event ->
        {
            List<UnregRequestRecord> records = logTableModel.getSelectedRows();
            // With nothing selected the server is not called and the table is not reloaded.
            if (!records.isEmpty())
            {
                // Each record becomes a key: "service_<service>_<operation>" when service is set,
                // else "action_<moduleId>_<action>"; for example service "S" with operation "get"
                // gives "service_S_get".
                getContext().<RoleService>getWebService(RoleService.class, 0).clearUnregRequestRecordList(
                        records.stream().map(r -> r.getService() != null ? "service_" + r.getService() + "_" + r.getOperation() : "action_" + r.getModuleId() + "_" + r.getAction()).toList());
                performAction("refresh");
            }
        });

        new BGDefaultAction("deleteAllRecords", "Очистить", event -> {
            if (ClientUtils.confirmDelete("все записи"))
            {
                try
                {
                    // Passes null instead of a key list, after the confirmation that asks about
                    // all records.
                    getContext().<RoleService>getWebService(RoleService.class, 0).clearUnregRequestRecordList(null);
                    performAction("refresh");
                }
                catch (Exception e)
                {
                    ClientUtils.showErrorMessageDialog(e);
                }
            }
        });

        new BGDefaultAction("devReport", "Отчет разработчикам", event -> {
            try
            {
                StringBuilder builder = new StringBuilder();

                // Version strings for the report header are read from this JSON with JSON pointers
                // below.
                JSONObject json = new JSONObject(((ClientContext)getContext()).<LicenseService>getWebService(LicenseService.class, 0).aboutGet());

                // Uses a null page instead of the pager's current page.
                SearchResult<UnregRequestRecord> searchResult = getContext().<RoleService>getWebService(RoleService.class, 0).searchUnregRequestRecordList(null);
                // Collecting ids in a HashSet removes duplicates, so each module gets one section,
                // but sections appear in hash order, not sorted.
                Set<String> componentIds = new HashSet<>();
                searchResult.getList().forEach(r -> componentIds.add(r.getModuleId()));

                for (String componentId : componentIds)
                {
                    // The section title is the module name of the first record with this id, or
                    // "?" if none has one.
                    String name = searchResult.getList().stream().filter(r -> r.getModuleId().equals(componentId)).findFirst().map(UnregRequestRecord::getModuleName).orElse("?");
                    // Module id "0" is the kernel, whose section starts with the server and client
                    // version strings instead of a module banner.
                    if ("0".equals(componentId))
                    {
                        builder.append("server " + json.query("/server/versionstring") + "\n");
                        builder.append("client " + json.query("/client/versionstring") + "\n\n");
                    }
                    else
                    {
                        builder.append("################### " + name + " ###################\n\n");
                    }
                    List<UnregRequestRecord> list = new ArrayList<>(searchResult.getList());
                    // Sorts a copy by service so that records without a service, the action-based
                    // ones, come last in each section.
                    list.sort(Comparator.comparing(UnregRequestRecord::getService, Comparator.nullsLast(Comparator.naturalOrder())));
                    list.stream().filter(r -> componentId.equals(r.getModuleId())).forEach(r -> {
                        // Records with an action yield a mask-based service line; the others yield
                        // a line built from service name and operation.
                        if (r.getAction() != null)
                            builder.append("\t<service id=\"\" mask=\"module=" + r.getModuleName() + ";action=" + r.getAction() + "\" title=\"" + r.getAction() + "\"/>\n");
                        else
                            builder.append("\t<service id=\"\" name=\"" + r.getService() + "\" operation=\"" + r.getOperation() + "\" title=\"" + r.getOperation() + "\"/>\n");
                    });
                    builder.append("\n");
                }

                BGTextArea textArea = new BGTextArea(30, 80);
                textArea.setText(builder.toString());
                JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), new JScrollPane(textArea), "Отчет разработчикам", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception e)
            {
                ClientUtils.showErrorMessageDialog(e);
            }
        });

        new BGDefaultAction("recheck", "Перепроверить", event -> {
            try
            {
                // Asks the server to recheck the stored records, then reloads so the table shows
                // what remains.
                getContext().<RoleService>getWebService(RoleService.class, 0).recheckUnregRequestRecordList();
                performAction("refresh");
            }
            catch (Exception e)
            {
                ClientUtils.showErrorMessageDialog(e);
            }
        });
    }

    /**
     * The user directory is loaded lazily on first use; if loading fails an error dialog is shown
     * once and null is returned, without another try for each rendered row.
     */
    private Directory<UserInfo> getUserDirectory()
    {
        if (userDirectory == null && !userDirectoryFailed)
        {
            try
            {
                userDirectory = getContext().getDirectory(UserInfo.class);
            }
            catch (Exception e)
            {
                userDirectoryFailed = true;
                ClientUtils.showErrorMessageDialog(e);
            }
        }
        return userDirectory;
    }

    class UnregRequestLogTableModel
        extends BGTableModel<UnregRequestRecord>
    {
        public UnregRequestLogTableModel()
        {
            super(UnregRequestLogTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            // Column identifiers such as "userId" and "moduleId" must match the cases in
            // getValueAt for the custom rendering to apply.
            addColumn("Дата регистрации", 180, 190, 200, "lastTime", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
            addColumn("moduleId", 200, 300, 300, "moduleId", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Action", 200, 250, 300, "action", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Service", 200, 250, 300, "service", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Operation", 300, 350, 400, "operation", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("contractId", 100, 100, 100, "contractId", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Пользователь", 100, 100, -1, "userId", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValueAt(UnregRequestRecord val, int column)
            throws BGException
        {
            String identifier = getIdentifier(column);

            switch (identifier)
            {
                case "userId":
                {
                    // When the directory failed to load, or the user is missing, the cell falls
                    // back to "#" plus the raw user id.
                    Directory<UserInfo> directory = getUserDirectory();
                    UserInfo userInfo = directory != null ? directory.get(val.getUserId()) : null;
                    return userInfo != null ? userInfo.getGuiTitle() : "#" + val.getUserId();
                }
                case "moduleId":
                {
                    String moduleId = val.getModuleId();
                    // Module id "0" is shown as "Kernel".
                    if ("0".equals(moduleId))
                        return "Kernel";
                    // A "p" prefix marks a plugin: "p12" renders as "Плагин: <name> [#12]"; a
                    // plain id such as "5" renders as "Модуль: <name> [#5]".
                    if (val.getModuleId().startsWith("p"))
                    {
                        int pluginId = Utils.parseInt(moduleId.substring(1));
                        return "Плагин: " + val.getModuleName() + " [#" + pluginId + "]";
                    }
                    else
                    {
                        int id = Utils.parseInt(moduleId);
                        return "Модуль: " + val.getModuleName() + " [#" + id + "]";
                    }
                }
            }
            // Every other column is rendered by the base model from the column's identifier.
            return super.getValueAt(val, column);
        }
    }
}
