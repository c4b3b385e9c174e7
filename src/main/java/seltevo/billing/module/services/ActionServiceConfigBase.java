/*
 * Opens a module's service configuration tab from a menu action, and lets other code open or focus
 * that tab by module id. actionPerformed builds a ServiceConfig under a temporary ClientContext
 * and registers it under "module_config_" plus the module id. openServiceConfig clicks the
 * module's menu item, finds the tab by that id, and selects one of its panels by class name.
 */
package seltevo.billing.module.services;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGMenuBar;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class ActionServiceConfigBase implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		BGMenuBar.MenuAction menuAction = (BGMenuBar.MenuAction)actionEvent.getSource();
		String title = menuAction.name;
		// Taken from the runtime class, so a subclass in another package reads its own bundle. For
		// this class it gives "seltevo.billing.module.services.setup".
		String rb_name = getClass().getPackage().getName() + ".setup";
		if (menuAction.moduleId > 0)
		{
			String module = ClientUtils.getValueFromResourceBundle(rb_name, "module.id");
			ClientContext ctx = new ClientContext(module, menuAction.moduleId, -1, rb_name);
			// The context must be pushed before ServiceConfig is built, because its panes take
			// ClientContext.get() in their constructor. The finally block pops it even if
			// construction throws.
			ClientContext.push(ctx);
			try
			{
				ServiceConfig tab = new ServiceConfig(menuAction.moduleId, rb_name);
				tab.setTabTitle("Модуль " + title);
				tab.setData();
				BGClientBase.getFrame().getTabbedPane().addTab("module_config_" + menuAction.moduleId, (AbstractTabPanel)tab);
			}
			finally
			{
				ClientContext.pop();
			}
		}
	}

	public static void openServiceConfig(int moduleId, String tabId, Object parameter)
	{
		getModuleMenuAction(moduleId);

		// If no tab with this id exists after the click, the instanceof check fails and nothing
		// happens.
		BGTabPanel tab = BGClientBase.getFrame().getTabbedPane().getTab("module_config_" + moduleId);
		if (tab instanceof ServiceConfig)
		{
			ServiceConfig serviceConfig = (ServiceConfig)tab;
			// tabId is compared with the fully qualified class name of each tab's panel; null is
			// returned when no tab matches.
			BGUPanel sctp2 = serviceConfig.getTabNew(tabId);
			serviceConfig.selectTab(tabId);
			sctp2.setParameter(parameter);
		}
	}

	public static BGMenuBar.MenuAction getModuleMenuAction(int moduleId)
	{
		JMenuBar menuBar = BGClientBase.getFrame().getJMenuBar();
		for (int i = 0; i < menuBar.getMenuCount(); i++)
		{
			JMenu menu = menuBar.getMenu(i);
			if (menu != null && "modules".equals(menu.getName()))
			{
				for (int j = 0; j < menu.getItemCount(); j++)
				{
					JMenuItem menuItem = menu.getItem(j);
					if (menuItem != null)
					{
						if (menuItem.getAction() instanceof BGMenuBar.MenuAction)
						{
							BGMenuBar.MenuAction menuAction = (BGMenuBar.MenuAction)menuItem.getAction();

							if (menuAction != null && menuAction.moduleId == moduleId)
							{
								// Clicking fires the item's action as if the user had chosen it,
								// so this lookup also opens the module.
								menuItem.doClick();
								return menuAction;
							}
						}
					}
				}
			}
		}

		return null;
	}
}
