/*
 * Builds a two-level tab view for global scripts and sends the frame's refresh, new, edit and
 * delete commands to whichever panel is on screen. The outer pane holds a nested pane of two
 * script panels at index 0 and a log panel at index 1. The Java-class script panel is refreshed
 * during construction, while the log panel loads only when it is first selected. Each command
 * method finds the selected panel, going through the nested pane when needed. It then calls
 * performAction with a command string on a BGUPanel, or the matching BGPanel method otherwise.
 */
package seltevo.billing.module.script;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractScriptLogPanel;
import ru.seltevo.bgbilling.kernel.script.client.GlobalScriptPanel;

public class GlobalScriptsTabPanel extends BGTabPanel
{
	public static final String TAB_ID = "GlobalScripts";

	private JTabbedPane tabPanel = new JTabbedPane();
	/**
	 * Set once the log tab has been refreshed, so switching back to it later keeps the loaded log
	 * instead of reloading it.
	 */
	private boolean logWasInit = false;

	public GlobalScriptsTabPanel()
	{
		super(TAB_ID, "Глобальные скрипты поведения");
		module="script.global";
		// Errors while building the layout are only printed, so the constructor still returns a
		// partly built panel instead of failing.
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		setLayout(new GridBagLayout());
		GlobalScripts oldGsPanel = new GlobalScripts();
		GlobalScriptPanel globScriptPanel = new GlobalScriptPanel();
		final ContractScriptLogPanel gsl = new ContractScriptLogPanel(true);

		JTabbedPane pane = new JTabbedPane();

		pane.addTab("Классы Java", globScriptPanel);
		pane.addTab("Скрипты BGBS", oldGsPanel);

		tabPanel.addTab("Скрипты", pane);
		tabPanel.addTab("Логи", gsl);
		add(tabPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		// Only the first nested script panel is loaded up front; the other nested tab is not
		// refreshed here.
		globScriptPanel.performAction("refresh");

		tabPanel.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Index 1 is the log tab added second above; the flag limits the refresh to the
				// first time it is selected.
				if (!logWasInit && tabPanel.getSelectedIndex() == 1)
				{
					logWasInit = true;

					gsl.performAction("refresh");
				}
			}
		});
	}

	@Override
	public void setData()
	{
		// When the scripts tab is selected, the command goes one level deeper to the panel
		// selected in the nested pane. newItem, editItem and deleteItem repeat this two-level
		// lookup with the commands "new", "edit" and "delete".
		Component comp = tabPanel.getSelectedComponent();
		if (comp instanceof JTabbedPane)
		{
			Component selected = ((JTabbedPane) comp).getSelectedComponent();
			if (selected instanceof BGUPanel)
				((BGUPanel) selected).performAction("refresh");
			else
				((BGPanel) selected).trySetData();
		}
		else if (comp instanceof BGUPanel)
			((BGUPanel) comp).performAction("refresh");
		else
			((BGPanel) comp).trySetData();
	}

	@Override
	public void newItem()
	{
		Component comp = tabPanel.getSelectedComponent();
		if (comp instanceof JTabbedPane)
		{
			Component selected = ((JTabbedPane) comp).getSelectedComponent();
			if (selected instanceof BGUPanel)
				((BGUPanel) selected).performAction("new");
			else
				((BGPanel) selected).newItem();
		}
		else if (comp instanceof BGUPanel)
			((BGUPanel) comp).performAction("new");
		else
			((BGPanel) comp).newItem();
	}

	@Override
	public void editItem()
	{
		Component comp = tabPanel.getSelectedComponent();
		if (comp instanceof JTabbedPane)
		{
			Component selected = ((JTabbedPane) comp).getSelectedComponent();
			if (selected instanceof BGUPanel)
				((BGUPanel) selected).performAction("edit");
			else
				((BGPanel) selected).editItem();
		}
		else if (comp instanceof BGUPanel)
			((BGUPanel) comp).performAction("edit");
		else
			((BGPanel) comp).editItem();
	}

	@Override
	public void deleteItem()
	{
		Component comp = tabPanel.getSelectedComponent();
		if (comp instanceof JTabbedPane)
		{
			Component selected = ((JTabbedPane) comp).getSelectedComponent();
			if (selected instanceof BGUPanel)
				((BGUPanel) selected).performAction("delete");
			else
				((BGPanel) selected).deleteItem();
		}
		else if (comp instanceof BGUPanel)
			((BGUPanel) comp).performAction("delete");
		else
			((BGPanel) comp).deleteItem();
	}
}
