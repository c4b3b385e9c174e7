/*
 * Opens the module and service editor by giving the tabbed pane a tab id together with the
 * EditorModuleAndServiceTabPanel class to add under it.
 */
package ru.seltevo.bgbilling.client.action;

import seltevo.billing.module.admin.EditorModuleAndServiceTabPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;

public class ActionModulesEditor implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		BGClientBase.getFrame().getTabbedPane().addTab("servicesAndModuleEditor", EditorModuleAndServiceTabPanel.class);
	}
}
