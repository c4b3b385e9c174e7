/*
 * Opens a configuration tab. It builds a fresh BGServiceConfigModule, gives it the id and title
 * "config", and adds it to the main frame's tabbed pane under that same id.
 */
package ru.seltevo.bgbilling.client.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGServiceConfigModule;

public class ActionConfig implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		BGServiceConfigModule serviceConfigModule = new BGServiceConfigModule();
		serviceConfigModule.setTabId("config");
		serviceConfigModule.setTabTitle("config");
		BGClientBase.getFrame().getTabbedPane().addTab("config", (AbstractTabPanel) serviceConfigModule);
	}
}
