/*
 * Opens a configuration tab backed by BGServiceConfig rather than by a panel from newPanel, which
 * is final and returns null, so the base class's panel path is never used.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.BGClientBase;

public class AbstractActionListConfig extends AbstractActionServiceConfig
{
    public AbstractActionListConfig(String title)
    {
        super(title);
    }

    public AbstractActionListConfig(String title, String prefix)
    {
        super(title, prefix);
    }

	@Override
    public void actionPerformed(ActionEvent event)
    {
        int moduleId = 0;

        Object source = event.getSource();
        if ( source instanceof BGMenuBar.MenuAction ) {
            moduleId = ((BGMenuBar.MenuAction)source).moduleId;
        }

        String tabId = getTabId( event, getClass(), moduleId);

        BGServiceConfig tab = BGClientBase.getFrame().getTabbedPane().addTab(tabId, BGServiceConfig.class);
        // A null title marks a tab the pane has just created. An existing tab with the same id
        // keeps its title and skips initialisation.
        if (tab.getTabTitle() == null) {

            // The bundle name is this subclass's package plus ".setup", and the module string is
            // null. The module id comes from the menu source, otherwise 0.
            ClientContext ctx = new ClientContext(null, moduleId, -1, getClass().getPackage().getName() + ".setup");
            tab.setTabTitle(getTitle(event));
            tab.initPanel(prefix, ctx, tabId, true);
            tab.setData();
            tab.setCloseObject( this );
        }
    }

    @Override
    public final JPanel newPanel(ActionEvent e, ClientContext ctx)
    {
        return null;
    }
}
