/*
 * A tab panel for table setup whose single inner tab holds a TableConfigurationPanel. Its context
 * names the "kernel" module and a setup name derived from this package. The refresh action
 * forwards to whichever inner tab is selected, and jbInit triggers one refresh once the layout is
 * built.
 */
package ru.seltevo.bgbilling.kernel.table.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.client.AbstractBGUPanel;

public class BGTableManagerPanel
    extends BGUTabPanel
{
    /**
     * Identifier of this tab, passed to the superclass constructor.
     */
    public static final String TAB_ID = "table";

    private JTabbedPane tabbedPane = new JTabbedPane();

    public BGTableManagerPanel()
    {
        super(
            new ClientContext("kernel", 0, 0, BGTableManagerPanel.class.getPackage().getName()+".setup"),
            TAB_ID,
            "Настройка таблиц"
            );
    }

    @Override
    protected void jbInit() throws Exception
    {
        tabbedPane.add(new TableConfigurationPanel(), "Таблицы");
        setLayout(new GridBagLayout());
        add(
            tabbedPane,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0)
            );

        // Runs only after the inner tab is added, because refresh reads the selected tab and needs
        // it to be present.
        performAction("refresh");
    }

    @Override
    protected void initActions()
    {
        // Every tab added to tabbedPane must be a BGUPanel, or the cast here throws when refresh
        // runs.
        new AbstractBGUPanel.BGActionRefresh(e->((BGUPanel) tabbedPane.getSelectedComponent()).performAction("refresh"));
    }

}
