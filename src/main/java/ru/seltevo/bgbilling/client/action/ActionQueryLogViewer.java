/*
 * Opens a QueryLogViewer in a tab titled with the constructor's text. The inherited
 * actionPerformed builds and pushes the context and wraps the panel; newPanel only constructs it.
 */
package ru.seltevo.bgbilling.client.action;

import seltevo.billing.module.admin.bgsecure.QueryLogViewer;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.AbstractActionServiceConfig;
import ru.seltevo.bgbilling.client.common.ClientContext;

/**
 * Запросы пользователей.
 */
public class ActionQueryLogViewer extends AbstractActionServiceConfig
{
    public ActionQueryLogViewer()
    {
        super("Запросы пользователей");
    }

	@Override
	public JPanel newPanel(ActionEvent e, ClientContext context)
	{
		return new QueryLogViewer(context);
	}
}
