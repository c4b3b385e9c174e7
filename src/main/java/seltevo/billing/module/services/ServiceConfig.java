/*
 * Builds a module configuration tab whose inner tabs are read from a resource bundle. "module.tab"
 * lists tab indexes, and each "module.tab.N.title" and "module.tab.N.class" pair gives a title and
 * a JPanel class that is created by reflection. Each panel sits inside a ServiceConfigPane
 * wrapper. Only the first tab is loaded while the tab is being built; the others load the first
 * time they are selected, which settedComponents tracks. setData, actionPerformed and the lookup
 * methods all unwrap a wrapper to reach its panel, then refresh it, forward a command to it, or
 * match it by class name.
 */
package seltevo.billing.module.services;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import ru.seltevo.bgbilling.client.common.BGDraggableTabbedPane;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.GroupParent;

/**
 * Общий класс настройки сервиса
 */
public class ServiceConfig extends BGTabPanel
{
	/** Какие компоненты уже загружены, чтоб не обновлять каждый раз. */
	private Set<Component> settedComponents = new HashSet<Component>();

	/** Панель с вкладками. */
	private BGDraggableTabbedPane tabPane = new BGDraggableTabbedPane();

	/**
	 * Класс панели вкладки.
	 */
	public class ServiceConfigPane
		extends BGUPanel
		implements GroupParent
	{
		private JPanel panel;
		private String tabIndex;

		private ServiceConfigPane(boolean refresh, final String className, final int moduleId, final String rb_name, String tabIndex)
		{
			// Takes the ClientContext current at construction; when the tab is opened from the
			// menu, this is the context ActionServiceConfigBase pushes.
			super(new GridLayout(), ClientContext.get());
			this.tabIndex = tabIndex;
			build();
		}

		private void setPanel(final JPanel panel)
		{
			this.panel = panel;
			// The panel becomes the wrapper's child, which is what jTabbedPane_stateChanged looks
			// at when it searches for BGUTabPanel children.
			add(this.panel);
			updateUI();
		}

		public JPanel get()
		{
			return panel;
		}

		@Override
		protected void jbInit()
		{

		}

		public String getTabIndex()
		{
			return tabIndex;
		}
	}

	public ServiceConfig(final int moduleId, String rb_name)
	{
		this(moduleId, rb_name, "module_config_" + moduleId);
	}

	public ServiceConfig(final int moduleId, String rb_name, final String tabId)
	{
		super(tabId, "Config");
		setModuleId(moduleId);
		// rb_name and the tab pane key must be set before jbInit, because setTabs reads the bundle
		// and the saved tab order through them.
		this.rb_name = rb_name;
		module = ClientUtils.getValueFromResourceBundle(rb_name, "module.id");
		tabTitle = ClientUtils.getValueFromResourceBundle(rb_name, "module.title");
		// setTabs uses the same key to read the user's saved tab order from the client config.
		tabPane.setKey("BGDraggableTabbedPane:" + module + ":" + moduleId + ":" + ServiceConfig.class.getName());

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Registered after jbInit, so adding tabs during construction starts no lazy loading.
		tabPane.addChangeListener(changeEvent -> jTabbedPane_stateChanged(changeEvent));
	}

	private void setTabs()
	{
		String moduleTab = ClientUtils.getValueFromResourceBundle(rb_name, "module.tab");
		if(moduleTab == null)
		{
			// With no tab list, indexes 1, 2, 3 and so on are tried until addTab returns false
			// because a title or class is missing; only index 1 is refreshed.
			for(int i=1; addTab(i==1, String.valueOf(i)); i++);
		}
		else
		{
			List<String> tabsList = new ArrayList<String>();
			for(String tabIndex: moduleTab.split(" "))
			{
				tabsList.add(tabIndex);
			}

			String userTabOrder = ClientSetup.getInstance().getUserConfig().get(tabPane.getKey());
			if(userTabOrder != null)
			{
				// The saved order wins for indexes that are still configured, and the rest keep
				// the bundle order. For example, bundle "1 2 3" with saved "3 1 5" gives 3, 1, 2,
				// and "5" and any repeated entries are dropped.
				List<String> list = new ArrayList<String>();
				for(String tabIndex: userTabOrder.split(" "))
					if(tabsList.contains(tabIndex))
					{
						list.add(tabIndex);
						tabsList.remove(tabIndex);
					}
				list.addAll(tabsList);
				tabsList = list;
			}

			// Only the first tab in the final order is loaded now.
			boolean refresh = true;
			for(String tabIndex: tabsList)
			{
				addTab(refresh, tabIndex);
				refresh = false;
			}
		}
	}

	private boolean addTab(boolean refresh,	String tabIndex)
	{
		boolean flag = true;
		String prefix = "module.tab."+tabIndex+".";
		try
		{
			String title = ClientUtils.getValueFromResourceBundle(rb_name, prefix.concat("title"));
			String className = ClientUtils.getValueFromResourceBundle(rb_name, prefix.concat("class"));
			if (title != null && className != null)
			{
				final ServiceConfigPane serviceConfigPane = new ServiceConfigPane(refresh, className, getModuleId(), rb_name , tabIndex);
				// The wrapper is added before its panel is created, so a class that fails to load
				// leaves an empty tab. The error is shown, flag stays true, and the numbering
				// continues.
				tabPane.add(serviceConfigPane, title);
				try
				{
					JPanel panel = (JPanel) Class.forName(className).getConstructor().newInstance();
					serviceConfigPane.setPanel(panel);
					if (panel instanceof ServiceConfigTabbedPanel)
					{
						ServiceConfigTabbedPanel tabbedPanel = (ServiceConfigTabbedPanel) panel;
						tabbedPanel.init(module, getModuleId());
						tabbedPanel.setClientPackage(rb_name);
						// The load is queued on the event thread instead of running inside addTab.
						if (refresh)
							SwingUtilities.invokeLater(() -> tabbedPanel.trySetData());
					}
					else if (panel instanceof BGUPanel)
					{
						BGUPanel uPanel = (BGUPanel) panel;
						if (refresh)
						{
							uPanel.build();
							SwingUtilities.invokeLater(() -> uPanel.performAction("refresh"));
						}
					}
				}
				catch (Exception ex)
				{
					ClientUtils.showErrorMessageDialog(ex);
				}
			}
			else
				flag = false;
		}
		catch (Exception ex){
			// Any exception while reading the bundle stops the tab loop, just as a missing entry
			// would.
			flag = false;
		}
		return flag;
	}

	protected void jbInit()
		throws Exception
	{
		setTabs();

		setLayout(new GridBagLayout());
		add(tabPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void setData()
	{
		Component component = tabPane.getSelectedComponent();
		if(component instanceof ServiceConfigPane)
		{
			JPanel panel = ((ServiceConfigPane)component).get();
			if(panel instanceof ServiceConfigTabbedPanel)
				((ServiceConfigTabbedPanel)panel).trySetData();
			else if(panel != null)
			{
				// Panels that are not ServiceConfigTabbedPanel are refreshed through a "refresh"
				// entry in their ActionMap; if there is no such entry, nothing happens.
				Action action = panel.getActionMap().get("refresh");
				if(action != null)
					action.actionPerformed(new ActionEvent(this, 0, "refresh"));
			}
		}
		else if(component instanceof BGTabPanel)
			((BGPanel)component).trySetData();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		actionPerformed(e, tabPane);
	}

	public void actionPerformed(ActionEvent e, JTabbedPane jTabbedPane)
	{
		Component component = jTabbedPane.getSelectedComponent();
		if(component instanceof ServiceConfigPane)
		{
			if(((ServiceConfigPane)component).panel instanceof BGUPanel)
			{
				String command = e.getActionCommand();
				// The frame's "newItem", "editItem" and "deleteItem" commands become the "new",
				// "edit" and "delete" actions that BGUPanel panels take; other commands pass
				// through unchanged.
				if ("newItem".equals(command))
					command = "new";
				else if("editItem".equals(command))
					command = "edit";
				else if("deleteItem".equals(command))
					command = "delete";
				((BGUPanel)((ServiceConfigPane)component).panel).performAction(command);
			}
			else if(((ServiceConfigPane)component).panel instanceof ServiceConfigTabbedPanel)
				((ServiceConfigTabbedPanel)((ServiceConfigPane)component).panel).actionPerformed(e);
		}
		else if(component instanceof ServiceConfigTabbedPanel)
		{
			((ServiceConfigTabbedPanel)component).actionPerformed(e);
		}
		else if(component instanceof BGUPanel)
		{
			((BGUPanel)component).performAction(e.getActionCommand());
		}
	}

	private void jTabbedPane_stateChanged(ChangeEvent e)
	{
		// Tab switches are ignored while hidden, so those tabs stay unloaded until selected again
		// while visible.
		if(isVisible())
		{
			Component component = tabPane.getSelectedComponent();
			if(!settedComponents.contains(component))
			{
				// The tab is recorded after setData so that reselecting it does not reload. The
				// first tab, loaded during construction, is not in the set, so its first
				// reselection loads it once more.
				setData();
				settedComponents.add(component);
				if(component instanceof Container)
				{
					for(Component inComponent: ((Container) component).getComponents())
					{
						if(inComponent instanceof BGUTabPanel)
						{
							((BGUTabPanel)inComponent).performAction("init");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first tab whose panel's fully qualified class name equals the argument, or null;
	 * getTabNew and selectTab match tabs the same way.
	 */
	public ServiceConfigTabbedPanel getTab(String className)
	{
		ServiceConfigTabbedPanel result = null;
		int tabCount = tabPane.getTabCount();
		Component comp;
		for (int i=0; i<tabCount; i++)
		{
			comp = tabPane.getComponentAt(i);
			if (comp instanceof ServiceConfigPane)
			{
				comp = ((ServiceConfigPane)comp).get();
			}
			if (comp.getClass().getName().equals(className))
			{
				result = (ServiceConfigTabbedPanel)comp;
				break;
			}
		}
		return result;
	}

	public BGUPanel getTabNew(String className)
	{
		BGUPanel result = null;
		int tabCount = tabPane.getTabCount();
		Component comp;
		for (int i=0; i<tabCount; i++)
		{
			comp = tabPane.getComponentAt(i);
			if (comp instanceof ServiceConfigPane)
			{
				comp = ((ServiceConfigPane)comp).get();
			}
			if (comp.getClass().getName().equals(className))
			{
				result = (BGUPanel)comp;
				break;
			}
		}
		return result;
	}

	public void selectTab(String className)
	{
		int tabCount = tabPane.getTabCount();
		Component comp;
		for (int i=0; i<tabCount; i++)
		{
			comp = tabPane.getComponentAt(i);
			if (comp instanceof ServiceConfigPane)
			{
				comp = ((ServiceConfigPane)comp).get();
			}
			if (comp.getClass().getName().equals(className))
			{
				tabPane.setSelectedIndex(i);
				break;
			}
		}
	}
}
