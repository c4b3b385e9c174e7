/*
 * Shows the web request log. The base class builds the context and the tab, and newPanel supplies
 * a WebLogViewer bound to that context.
 */
package ru.seltevo.bgbilling.client.action;

import seltevo.billing.module.admin.WebLogViewer;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.AbstractActionServiceConfig;
import ru.seltevo.bgbilling.client.common.ClientContext;

public class ActionWebLogViewer extends AbstractActionServiceConfig
{
	public ActionWebLogViewer()
	{
		super("Журнал web-запросов");
	}

	@Override
	public JPanel newPanel(ActionEvent e, ClientContext ctx)
	{
		return new WebLogViewer(ctx);
	}
}
