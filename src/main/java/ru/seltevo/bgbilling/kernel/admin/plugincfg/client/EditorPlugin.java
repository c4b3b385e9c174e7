/*
 * Shows a client tab that lists plugin settings in a table, with an editor panel for the selected
 * plugin below it in a vertical split pane. Initialization runs the refresh action, which loads
 * all plugins from the plugin configuration service and hides the editor. Opening a row runs edit,
 * which passes that row's id to the editor and asks it to reload. After a save, the editor calls
 * refresh on this tab again, so the list shows the new state.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.client;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AWTEventListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;
import ru.seltevo.common.client.table.BGTableModel;

public class EditorPlugin
    extends BGUTabPanel
{
    public static final String TAB_ID = "pluginEditor";
    private BGUTable table;
    private PluginItemTableModel model;
    /**
     * Created once and reused for every plugin. Which plugin it shows is set through setId before
     * each reload.
     */
    private EditorPluginPanelEditor editorPanel = new EditorPluginPanelEditor();
    private BGSplitPaneNoBorder splitPane = null;

    public EditorPlugin()
    {
        // Used when no context is supplied; it builds one keyed by admin.plugincfg.
        this(new ClientContext("admin.plugincfg", 0, 0, ""));
    }

    public EditorPlugin(ClientContext ctx)
    {
        super(ctx, TAB_ID, "Настройки плагинов");

        model = new PluginItemTableModel(PluginItemTableModel.class.getName());
        table = new BGUTable(model);

        JPanel tablePanel = new JPanel(new GridBagLayout());
        tablePanel.setBorder(new BGTitleBorder("Плагины"));
        tablePanel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // The 300-pixel preferred height is what resetToPreferredSizes brings the editor back to
        // after each edit.
        editorPanel.setMinimumSize(new Dimension(50, 300));
        editorPanel.setPreferredSize(new Dimension(50, 300));

        splitPane = new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, tablePanel, editorPanel, 310);
        setLayout(new GridBagLayout());
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        ClientUtils.addOpenAction(table, new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                performAction("edit");
            }
        });
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        performAction("refresh");
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(e -> {
            model.setData(getContext().getWebService(PlugincfgService.class).getPlugins());
            // Hidden on every reload so that an editor for a previous selection is not left open
            // over the reloaded list.
            editorPanel.setVisible(false);
        });

        new BGActionEdit(e -> {
            PluginItem piCurrent = model.getSelectedRow();
            // Nothing happens when no row is selected.
            if (piCurrent != null)
            {
                // The id must be set before the editor's refresh, because that refresh loads the
                // plugin by this id.
                editorPanel.setId(piCurrent.getId());
                editorPanel.setVisible(true);
                editorPanel.performAction("refresh");
                splitPane.resetToPreferredSizes();
            }
        });
    }

    class PluginItemTableModel extends BGTableModel<PluginItem>
    {
        public PluginItemTableModel(String name)
        {
            super(name);
        }

        @Override
        protected void initColumns()
        {
            // The columns map to the id, enabled, title and name properties of PluginItem; the
            // GUID column shows name.
            addColumn("Код", 80, 80, 80, "id", false, DecimalTableCellRenderer.INTEGER());
            addColumn("Вкл.", Boolean.class , 50, 50, 50, "enabled", false);
            addColumn("Название", 100, -1, -1, "title", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("GUID", 100, 300, 500, "name", false, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValue(PluginItem pluginItem, int column)
            throws BGException
        {
            return super.getValue(pluginItem, column);
        }
    }
}
