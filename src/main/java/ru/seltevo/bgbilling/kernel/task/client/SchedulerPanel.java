/*
 * Top-level scheduler tab that puts a task panel, a scheduler status panel and a statistics panel
 * in a tabbed pane that fills the whole panel. jbInit creates all three from the same client
 * context and fires refresh whenever the selected tab changes. initActions sends the shared
 * refresh, new, edit and delete actions to the sub-panel that is showing: new and edit reach only
 * the task panel, and delete reaches the task or status panel.
 */
package ru.seltevo.bgbilling.kernel.task.client;

import seltevo.billing.module.common.BGTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;

public class SchedulerPanel extends BGUTabPanel {

    public static final String TAB_ID = "scheduler";

    private BGTabbedPane tabbedPane = new BGTabbedPane();
	private SchedulerTaskPanel taskPanel;
    private SchedulerStatusPanel statusPanel;
    private SchedulerStatisticPanel statisticPanel;


    public SchedulerPanel() {
		// Builds its own context for the "kernel.scheduler" module when the caller does not supply
		// one.
		this(new ClientContext("kernel.scheduler", 0, 0, ""));
	}

    public SchedulerPanel(ClientContext clientContext) {
        super(clientContext, TAB_ID, "Планировщик заданий");
    }

    @Override
    protected void jbInit() throws Exception {

        taskPanel = new SchedulerTaskPanel(getContext());
        statusPanel = new SchedulerStatusPanel(getContext());
        statisticPanel = new SchedulerStatisticPanel(getContext());
        tabbedPane.addTab("Планировщик", taskPanel);
        tabbedPane.addTab("Состояние планировщика", statusPanel);
        tabbedPane.addTab("Статистика", statisticPanel);


        setLayout(new GridBagLayout());
		add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Switching tabs fires this panel's refresh action, which reloads the newly shown
        // sub-panel, so data is fetched as each tab is opened.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                performAction("refresh");
            }
        });

    }

    @Override
    protected void initActions() {
        new BGActionRefresh( e -> {
            // Passes refresh on to the visible sub-panel only when it is a BGUPanel.
            if (tabbedPane.getSelectedTab() instanceof BGUPanel) {
                ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("refresh");
            }
        });

        // New and edit act only while the task tab is selected; on the other tabs they do nothing.
        new BGActionNew( e -> {
            if (tabbedPane.getSelectedTab() instanceof SchedulerTaskPanel) {
                taskPanel.performAction("new");
            }
        });

        new BGActionEdit( e -> {
            if (tabbedPane.getSelectedTab() instanceof SchedulerTaskPanel) {
                taskPanel.performAction("edit");
            }
        });

        // Delete has two possible targets, the task list or the status panel's queue; on the
        // statistics tab it does nothing.
        new BGActionDelete( e -> {

            if (tabbedPane.getSelectedTab() instanceof SchedulerTaskPanel) {
                taskPanel.performAction("delete");
            } else if (tabbedPane.getSelectedTab() instanceof SchedulerStatusPanel) {
                statusPanel.performAction("delete");
            }
        });

    }



    }
