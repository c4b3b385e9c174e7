/*
 * Tab that hosts the search settings in a tabbed pane, currently holding only the contract search
 * rules panel. The callbacks setData, newItem, editItem and deleteItem are each turned into the
 * refresh, new, edit or delete action of whichever tab is selected. They are ignored when that tab
 * is not a BGUPanel.
 */
package ru.seltevo.bgbilling.kernel.search.client;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;

public class SearchConfigManager extends BGTabPanel
{
    /**
     * Идентификатор панели.
     */
    public static final String TAB_ID = "SearchConfigManager";

    private JTabbedPane tabbedPane = new JTabbedPane();
    private SearchConfigPanel searchConfigPanel = new SearchConfigPanel();
    private ContractSearchRules contractSearchRules = new ContractSearchRules();

    public SearchConfigManager()
    {
        super(TAB_ID, "Настройка поиска");
        module = "contract";

        setLayout(new GridBagLayout());
        add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Adding a panel as a tab is what makes it reachable from the four callbacks below, which
        // act only on the selected tab.
        tabbedPane.add("Настройка поиска договоров", contractSearchRules);
    }

    @Override
    public void setData()
    {
        // With no tab selected, getSelectedComponent returns null, which fails the instanceof
        // test, so nothing runs.
        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof BGUPanel)
        {
            ((BGUPanel) component).performAction("refresh");
        }
    }

    @Override
    public void newItem()
    {
        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof BGUPanel)
        {
            ((BGUPanel) component).performAction("new");
        }
    }

    @Override
    public void editItem()
    {
        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof BGUPanel)
        {
            ((BGUPanel) component).performAction("edit");
        }
    }

    @Override
    public void deleteItem()
    {
        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof BGUPanel)
        {
            ((BGUPanel) component).performAction("delete");
        }
    }
}
