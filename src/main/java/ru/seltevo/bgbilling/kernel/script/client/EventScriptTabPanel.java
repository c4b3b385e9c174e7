/*
 * Sets up a tab for editing event script functions. A panel of Java-class functions sits inside an
 * inner tab set. With the global flag off, a behaviour-script selector sits above that tab set.
 * With it on, an outer tab set pairs the functions with a log tab that loads on its first visit.
 * This tab's new, edit and delete actions go to the functions panel, and refresh reloads the
 * script list and then the functions.
 */
package ru.seltevo.bgbilling.kernel.script.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractScriptLogPanel;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

public class EventScriptTabPanel extends BGUTabPanel
{
    public static final String TAB_ID = "script";

    public final String SCRIPT_SELECTED = "script_selected";

    protected JTabbedPane mainTabbed = new JTabbedPane();

    protected JTabbedPane classAndScriptsTabbed = new JTabbedPane();
    private EventFunctionsPanel eventFunctionsPanel;
    private BGUComboBox<IdTitle> scriptCombo;
    private boolean global = false;
    /**
     * Becomes true the first time the log tab is selected, so the log refreshes only on that first
     * visit.
     */
    private boolean logWasInit = false;

    public EventScriptTabPanel()
    {
        // Builds the non-global variant with module "kernel.script", the tab id "script" and
        // global mode off.
        this(new ClientContext("kernel.script", 0, 0, "setup"), TAB_ID, "Функции скриптов поведения", false);

    }
    public EventScriptTabPanel(ClientContext context, String tabID, String tabTitle, boolean isGlobal)
    {
        super(context);
        setTabId(tabID);
        setTabTitle(tabTitle);
        global = isGlobal;
        scriptCombo = new BGUComboBox<IdTitle>();
        // The functions panel gets the same global flag and a reference to this tab, which exposes
        // the script combo through getScriptCombo.
        eventFunctionsPanel = new EventFunctionsPanel(isGlobal, this);
    }

    @Override
    protected void jbInit()
    {
        setLayout(new GridBagLayout());
        classAndScriptsTabbed.addTab("Классы Java", eventFunctionsPanel);

        JTabbedPane tempAddTabbed;
        // Global mode never adds the script combo to the layout; the outer tab set with functions
        // and logs fills the panel instead.
        if(global)
        {
            ContractScriptLogPanel logPanel = new ContractScriptLogPanel(false);
            mainTabbed.addTab("Функции", classAndScriptsTabbed);
            mainTabbed.addTab("Логи", logPanel);
            tempAddTabbed = mainTabbed;
            mainTabbed.addChangeListener(new ChangeListener()
            {

                @Override
                public void stateChanged(ChangeEvent e)
                {
                    if (!logWasInit)
                    {
                        // Index 1 is the "Логи" tab because it was added second. Later switches
                        // keep whatever the log panel loaded first.
                        if (mainTabbed.getSelectedIndex() == 1)
                        {
                            logWasInit = true;
                            logPanel.performAction("refresh");
                        }
                    }
                }
            });
        }
        else
        {
            // Row 0 has no vertical weight, so the combo keeps its height and the tab set in row 1
            // takes the extra space.
            add(BGSwingUtilites.wrapBorder(scriptCombo, "Скрипт поведения"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            tempAddTabbed = classAndScriptsTabbed;
        }

        // The combo is filled in both modes, even though global mode never shows it.
        initScriptCombo();
        add(tempAddTabbed, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        eventFunctionsPanel.performAction("refresh");
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh(e ->
        {
            initScriptCombo();
            // Functions reload on refresh only when the functions panel is the selected inner tab.
            if(classAndScriptsTabbed.getSelectedComponent() == eventFunctionsPanel)
            {
                eventFunctionsPanel.performAction("refresh");
            }
        });
        new AbstractBGUPanel.BGActionNew(e -> eventFunctionsPanel.performAction("new"));
        new AbstractBGUPanel.BGActionEdit(e -> eventFunctionsPanel.performAction("edit"));

        new AbstractBGUPanel.BGActionDelete(e -> eventFunctionsPanel.performAction("delete"));
    }


    public BGUComboBox<IdTitle> getScriptCombo()
    {
        return scriptCombo;
    }

    private void initScriptCombo()
    {
        // A disabled combo is left alone: its items and selection are not reloaded.
        if(scriptCombo.isEnabled())
        {
            IdTitle selected = scriptCombo.getSelectedItem();
            List<IdTitle> scripts = new ArrayList<IdTitle>();
            // The "common" entry with id -1 is always first, so the combo has at least one item
            // even if the service call fails.
            scripts.add(new IdTitle(-1, "Общий (применяется для всех договоров)"));
            try
            {
                scripts.addAll(getContext().getPort(EventScriptService.class).getScriptList());
            }
            catch(Exception ex)
            {
                // After the error dialog, the combo still gets the list, which then holds only the
                // id -1 entry.
                ClientUtils.showErrorMessageDialog(ex);
            }
            scriptCombo.setData(scripts);

            // Reselects the item that was chosen before the reload, if there was one.
            if(selected != null)
                scriptCombo.setSelectedItem(selected);
        }
    }
}
