/*
 * Shows an editor panel for one plugin's settings: an enabled checkbox, a config text pane and
 * restore/OK/cancel buttons. Refresh loads the plugin by the id set through setId and fills the
 * fields. OK runs updateData, which saves, hides the panel, reloads the owning list, and then
 * starts or stops the plugin in the running client to match the checkbox. Refresh must run before
 * OK, because updateData takes the plugin name from the item that refresh loaded.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.event.UpdateMenuTolbarEvent;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginClient;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStart;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStop;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public class EditorPluginPanelEditor
        extends BGUPanel
{
    private JCheckBox enable = new JCheckBox("включен");
    private BGButtonPanelRestoreOkCancelHelp bGControlPanel = new BGButtonPanelRestoreOkCancelHelp();
    private BGConfigEditorPane configData = new BGConfigEditorPane();

    /**
     * Set by the owning tab before refresh. current holds the item last loaded for this id and
     * supplies the name used to start or stop the plugin.
     */
    private int currentId = -1;
    private PluginItem current = null;

    public EditorPluginPanelEditor()
    {
        setLayout(new GridBagLayout());
        add(enable, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(new JScrollPane(configData), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(bGControlPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        bGControlPanel.addActionListener(e -> {
            String actionCommand = e.getActionCommand();

            // Reset discards unsaved edits by reloading from the server; cancel only hides the
            // panel, without saving.
            if ("reset".equals(actionCommand))
            {
                performAction("refresh");
            }
            else if ("ok".equals(actionCommand))
            {
                performAction("updateData");
            }
            else if ("cancel".equals(actionCommand))
            {
                setVisible(false);
            }
        });
    }

    @Override
    protected void jbInit() throws Exception {
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(e -> {
            current = getContext().getPort(PlugincfgService.class).getPlugin(currentId);
            enable.setSelected(current.isEnabled());
            configData.setText(current.getConfig());
            setBorder(new BGTitleBorder("Редактор: " + current.getTitle()));
        });

        new DefaultAction("updateData", "updateData") {
            @Override
            public void actionPerformedImpl(ActionEvent e)
                    throws Exception
            {
                // Only the id, the enabled flag and the trimmed config are sent; title and name
                // are not set on this item.
                PluginItem pi = new PluginItem();
                pi.setId(currentId);
                pi.setEnabled(enable.isSelected());
                pi.setConfig(configData.getText().trim());
                getContext().getPort(PlugincfgService.class).updatePlugin(pi);

                setVisible(false);
                // The cast relies on the panel sitting two container levels below the EditorPlugin
                // tab, placed there through its split pane. Moving the panel elsewhere breaks this
                // line.
                EditorPlugin editorPlugin = (EditorPlugin) getParent().getParent();
                editorPlugin.performAction("refresh");

                // The loaded plugin is compared with the saved checkbox. Enabling loads it and
                // calls its OnStart point, disabling unloads it and calls OnStop, and when both
                // already agree nothing changes.
                BGPluginClient plugin = BGPluginManagerClient.getManager().getPlugin(current.getName());

                if (plugin == null && enable.isSelected())
                {
                    BGPluginManagerClient.getManager().enablePlugin(current.getName());

                    plugin = BGPluginManagerClient.getManager().getPlugin(current.getName());
                    // Enabling may still leave no plugin, so the start point is called only if one
                    // was obtained.
                    if (plugin != null)
                    {
                        OnStart startPoint = plugin.getInvokeablePoint(OnStart.class);
                        if (startPoint != null)
                            startPoint.onStart();
                    }
                }
                else if (plugin != null && !enable.isSelected())
                {
                    // The plugin is disabled in the manager before its OnStop point runs, using
                    // the reference taken earlier.
                    BGPluginManagerClient.getManager().disablePlugin(current.getName());

                    OnStop stopPoint = plugin.getInvokeablePoint(OnStop.class);
                    if (stopPoint != null)
                        stopPoint.onStop();
                }

                // Published after every save, even when no plugin state changed, so listeners for
                // menus and toolbars can update.
                EventBus.publish(new UpdateMenuTolbarEvent());
            }
        };
    }

    public void setId(int id)
    {
        currentId = id;
    }
}
