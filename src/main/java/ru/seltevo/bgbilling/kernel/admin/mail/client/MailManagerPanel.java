/*
 * Admin tab for mail setup that hosts the letter settings panel and a configuration panel in a
 * JTabbedPane. Toolbar actions and tab switches are forwarded as the same-named action to
 * whichever tab is selected, so each tab loads its own data when shown.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.client.AbstractBGUPanel;

public class MailManagerPanel extends BGUTabPanel
{
    public static final String TAB_ID = "mail";

    private JTabbedPane tabbedPane = new JTabbedPane();


    public MailManagerPanel()
    {
        super(new ClientContext("admin", 0, 0, MailManagerPanel.class.getPackage().getName() + ".setup"), TAB_ID, "Настройка почтовой подсистемы");
    }

    @Override
    protected void jbInit()
            throws Exception
    {
        tabbedPane.add(new MailLetterPanel(), "Настройка писем");
        tabbedPane.add(new MailConfigPanel(), "Конфигурация");

        // Switching tabs refreshes the newly selected tab.
        tabbedPane.addChangeListener(e -> performAction("refresh"));

        setLayout(new GridBagLayout());
        add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        // Loads the first tab, which is selected by default, once the tabs are in place.
        performAction("refresh");
    }

    @Override
    protected void initActions() {
        // Each tab must be a BGUPanel, or these casts throw ClassCastException when an action
        // fires.
        new AbstractBGUPanel.BGActionRefresh(e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("refresh"));
        new AbstractBGUPanel.BGActionNew(e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("new"));
        new AbstractBGUPanel.BGActionEdit(e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("edit"));
        new AbstractBGUPanel.BGActionDelete(e -> ((BGUPanel) tabbedPane.getSelectedComponent()).performAction("delete"));
    }
}
