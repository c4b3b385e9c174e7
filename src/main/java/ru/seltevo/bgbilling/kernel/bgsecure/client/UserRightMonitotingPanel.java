/*
 * Hosts the unregistered-actions panel and the action-recording panel as tabs, and forwards this
 * panel's refresh, new, edit and delete actions to whichever tab is selected. Switching tabs
 * triggers a refresh, so the newly shown tab loads fresh data.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.common.BGTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import ru.seltevo.bgbilling.client.common.BGUPanel;

public class UserRightMonitotingPanel
    extends BGUPanel
{
    private final BGTabbedPane tabbedPane = new BGTabbedPane();

    @Override
    protected void jbInit()
        throws Exception
    {
        tabbedPane.add(new UserRightMonitoringUnregPanel(), "Незарегистрированные действия"); 
        tabbedPane.add(new UserRightMonitoringRecordPanel(getContext()), "Запись действий"); 
        // Any tab change runs this panel's refresh, which forwards to the newly selected tab.
        tabbedPane.addChangeListener(e -> performAction("refresh"));

        setLayout(new GridBagLayout());
        add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void initActions()
    {
        // Each forwarding action casts the selected tab to BGUPanel, so every tab added here must
        // be a BGUPanel or the cast fails.
        new BGActionRefresh(event -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("refresh"));

        new BGActionNew(event -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("new"));

        new BGActionEdit(event -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("edit"));

        new BGActionDelete(event -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("delete"));
    }
}
