/*
 * Builds a module's service configuration screen from its resource bundle, where each tab index
 * names a title and a panel class under keys of the form prefix.tab.index.title and
 * prefix.tab.index.class. initPanel chooses one of two layouts: a draggable tabbed pane, or a list
 * on the left that switches cards in a CardLayout on the right. Each entry wraps a reflectively
 * created panel in a ServiceConfigPane. A panel's data is loaded the first time it is shown,
 * tracked in settedComponents. performAction, setData and getSelected all act on whichever pane is
 * currently selected or visible.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.GroupParent;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

/**
 * Класс настройки услуг.
 */
public class BGServiceConfig extends BGUTabPanel implements GroupParent
{
	/**
	 * Holds a BGDraggableTabbedPane in tabbed mode, or a JPanel with CardLayout in list mode whose
	 * cards are named by tab title.
	 */
	private JComponent tabPane;
	private CardLayout layout;
	private boolean tabbed;
	/**
	 * list, listData and layout are set only in list mode; in tabbed mode they stay null, and
	 * later code tests list != null to tell the modes apart.
	 */
	private BGUList<IdTitle> list;
	private List<IdTitle> listData;
	private ClientContext ctx;
	private String prefix;
	private Object closeObject;
	/**
	 * Panes whose data has already been loaded; jTabbedPane_stateChanged skips them, and a
	 * "refresh" action in tabbed mode also adds the pane here.
	 */
	private Set<Component> settedComponents = new HashSet<Component>();

	//***********************************************************************************************
	public class ServiceConfigPane extends JPanel
	{
		private volatile JPanel panel;
		private String tabIndex;

		/**
		 * The panel is built synchronously here. If creation fails, the field is already null when
		 * add throws, so the exception is printed and get() returns null.
		 */
		private ServiceConfigPane(String tabIndex, final String className, boolean run)
		{
			super(new GridLayout());
			this.tabIndex = tabIndex;
			ClientContext ctx = getContext();
			try
			{
				setPanel(doInBackgroundImpl(className, ctx));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Prefers a constructor taking ClientContext and silently falls back to the no-argument
		 * one. A BGUTabPanel gets this config's tab id and the title "config"; a BGTabPanel is
		 * initialised with the module and module id. The method returns null when the class is
		 * missing or is not a JPanel, because the ClassCastException is caught.
		 */
		private JPanel doInBackgroundImpl(String className, ClientContext ctx) throws Exception
		{
			Class<?>[] constructorSignature = new Class[] { ClientContext.class };
			JPanel panel = null;
			try
			{
				Class<?> clazz = Class.forName(className);
				// вероятно, что панель поддерживает конструктор, с контекстом.
				try
				{
					panel = (JPanel) clazz.getConstructor(constructorSignature).newInstance(ctx);
				}
				catch (Exception e)
				{}
				// А, может, и нет. В таком случае запускаем пустой конструктор.
				if (panel == null)
				{
					panel = (JPanel) Class.forName(className).getConstructor().newInstance();
				}

				if (panel instanceof BGUTabPanel)
				{
					BGUTabPanel bgPanel = (BGUTabPanel) panel;
					bgPanel.setTabId(getTabId());
					bgPanel.setTabTitle("config");
				}
				else if (panel instanceof BGTabPanel)
				{
					BGTabPanel bgPanel = (BGTabPanel) panel;
					bgPanel.init(ctx.getModule(), ctx.getModuleId());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (panel == null)
			{
				System.err.println("Class not found: " + className);
			}
			return panel;
		}

		private void setPanel(JPanel panel)
		{
			this.panel = panel;
			add(panel);
			updateUI();
		}

		public JPanel get()
		{
			try
			{
				return panel;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		public String getTabIndex()
		{
			return tabIndex;
		}
	}
	
	@Override
	public ClientContext getContext()
	{
		return ctx;
	}

	/**
	 * Инициализирует панель: создаёт вкладки (или список) по ресурсам модуля.
	 * 
	 * @param prefix
	 * @param ctx
	 * @param tabId
	 * @param tabbed
	 */
	public void initPanel(final String prefix, final ClientContext ctx, final String tabId, final boolean tabbed)
	{
		// These fields must be set before jbInit, which reads tabbed, list, tabPane and the
		// context.
		this.prefix = prefix;
		this.ctx = ctx;
		this.tabbed = tabbed;
		setTabId(tabId);

		if (tabbed)
		{
			list = null;
			listData = null;
			layout = null;
			tabPane = new BGDraggableTabbedPane();
		}
		else
		{
			list = new BGUList<IdTitle>();
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listData = new ArrayList<IdTitle>();
			layout = new CardLayout();
			tabPane = new JPanel(layout);
		}

		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}

		ResourceBundle rb = ResourceBundle.getBundle(getContext().getResourceBundleName());
		try
		{
			// A title already set by the caller is kept; only a missing one is filled from
			// module.title.
			if (getTabTitle() == null)
			{
				setTabTitle(rb.getString("module.title"));
			}
		}
		catch (Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}

		// Counts tabs actually added, so i == 1 marks the first successful tab as the run one.
		int i = 1;
		String moduleTab = null;
		try
		{
			// A missing key throws MissingResourceException, which is swallowed, leaving moduleTab
			// null and selecting sequential numbering.
			moduleTab = rb.getString(prefix + ".tab");
		}
		catch (Exception ex)
		{

		}

		if (moduleTab == null)
		{
			// Tries indices 1, 2, 3 and so on until addTab fails. For example, if keys exist for 1
			// and 2 but not 3, two tabs are made, and a gap at 2 would stop after one.
			for (; addTab(prefix, i == 1, rb, String.valueOf(i)); i++)
				;
		}
		else
		{
			List<String> tabsList = new ArrayList<String>();
			// The .tab value is a space-separated list of indices, for example "3 1 5".
			for (String tabIndex : moduleTab.split(" "))
			{
				tabsList.add(tabIndex);
			}
			// A saved order exists only for the draggable tab pane; the list layout keeps the
			// resource order.
			String userTabOrder = tabbed ? ClientSetup.getInstance().getUserConfig().get(((BGDraggableTabbedPane) tabPane).getKey()) : null;

			// Merges the saved order with the resource list. Saved "5 3 9" with resource "3 1 5"
			// gives 5, 3, then the leftover 1. Index 9 is dropped because the resource lacks it,
			// and a repeated saved index is skipped because it was already removed.
			if (userTabOrder != null)
			{
				List<String> list = new ArrayList<String>();
				for (String tabIndex : userTabOrder.split(" "))
				{
					if (tabsList.contains(tabIndex))
					{
						list.add(tabIndex);
						tabsList.remove(tabIndex);
					}
				}
				list.addAll(tabsList);
				tabsList = list;
			}
			for (String tabIndex : tabsList)
			{
				if (addTab(prefix, i == 1, rb, tabIndex))
				{
					i++;
				}
			}
		}

		if (list != null)
		{
			// Set after all tabs are added. Selecting index 0 before the listener is attached does
			// not trigger a data load.
			list.setData(listData);

			if (listData.size() > 0)
			{
				list.setSelectedIndex(0);
			}

			list.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Shows the card whose name equals the entry title, matching the name passed
					// to tabPane.add in addTab, then loads the shown pane on its first display.
					layout.show(tabPane, list.getSelectedValue().getTitle());
					jTabbedPane_stateChanged(getSelected());
				}
			});
		}

		if (tabPane instanceof BGDraggableTabbedPane)
		{
			((JTabbedPane) tabPane).addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					Component component = ((JTabbedPane) tabPane).getSelectedComponent();

					jTabbedPane_stateChanged(component);
				}
			});
		}

		addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Fires only for events whose sole flag is SHOWING_CHANGED, and only when the
				// panel becomes visible.
				if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED && e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED)
				{
					if (e.getChanged().isVisible())
					{
						shownNotify();
					}
				}
			}
		});
	}

	@Override
	public boolean performAction(String action)
	{
		if (tabbed)
		{
			// Tabbed mode: the selected pane's panel receives the action. Any panel that is not a
			// BGUPanel is cast to ServiceConfigTabbedPanel and gets the action as the event
			// command.
			ServiceConfigPane serviceConfigPane = (ServiceConfigPane) ((JTabbedPane) tabPane).getSelectedComponent();
			Component current = serviceConfigPane.get();
			if (current instanceof BGUPanel)
			{
				boolean result = ((BGUPanel) current).performAction(action);
				
				// Marks the pane as loaded so that selecting it later does not run setData again.
				if ("refresh".equals(action))
					settedComponents.add(serviceConfigPane);
				
				return result;
			}
			else
			{
				((ServiceConfigTabbedPanel) current).actionPerformed(new ActionEvent("", 0, action));
				return true;
			}
		}
		else
		{
			// List mode: CardLayout keeps only the shown card visible, so the first visible card
			// is the current one. super is reached only when no card is visible.
			int size = tabPane.getComponentCount();
			for (int i = 0; i < size; i++)
			{
				Component current = tabPane.getComponent(i);
				if (current.isVisible())
				{
					current = ((ServiceConfigPane) current).get();
					if (current instanceof BGUPanel)
					{
						return ((BGUPanel) current).performAction(action);
					}
					else
					{
						((ServiceConfigTabbedPanel) current).actionPerformed(new ActionEvent("", 0, action));
						return true;
					}
				}
			}
		}
		return super.performAction(action);
	}

	@Override
	protected void shownNotify()
	{
		Component c = getSelected();
		if (c != null)
		{
			// Moves focus to the component after the selected pane in the traversal order.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(c);
		}
	}

	private boolean addTab(String prefix, boolean run, ResourceBundle rb, String tabIndex)
	{
		boolean flag = true;
		// With prefix "m" and index "2", this looks up "m.tab.2.title" and "m.tab.2.class".
		prefix = prefix + ".tab." + tabIndex + ".";

		try
		{
			String title = rb.getString(prefix.concat("title"));
			String className = rb.getString(prefix.concat("class"));

			ServiceConfigPane pane = new ServiceConfigPane(tabIndex, className, run);
			// In a JTabbedPane the string becomes the tab title; in the CardLayout panel it
			// becomes the card name.
			tabPane.add(pane, title);
			if (run)
			{
				pane.get();
			}

			if (listData != null)
			{
				listData.add(new IdTitle(0, title));
			}
		}
		catch (MissingResourceException ex)
		{
			// A missing key ends sequential numbering in initPanel; no pane is added in that case.
			flag = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@Override
	protected void jbInit()
	{
		if (tabbed)
		{
			setLayout(new BorderLayout());
			// The key combines module, module id and this class name, and initPanel reads the
			// saved tab order under it, so it must be set before that lookup.
			add(tabPane, BorderLayout.CENTER);
			((BGDraggableTabbedPane) tabPane).setKey(
                    "BGDraggableTabbedPane:" + getContext().getModule() + ":" + getContext().getModuleId() + ":" + BGServiceConfig.class.getName());
		}
		else
		{
			BGSplitPane splitPane = new BGSplitPane();
			setLayout(new BorderLayout());
			add(splitPane, BorderLayout.CENTER);
			splitPane.setLeftComponent(BGSwingUtilites.wrapEmptyBorder(new JScrollPane(list)));
			splitPane.setRightComponent(tabPane);

			ActionMap actionMap = getActionMap();

			actionMap.put("tab.current.switch.next", new AbstractAction()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					// Wraps from the last entry to the first; with no selection (-1) it goes to
					// index 0.
					int idx = list.getSelectedIndex();
					idx++;
					if (idx >= list.getModel().getSize())
					{
						idx = 0;
					}
					if (idx < list.getModel().getSize())
					{
						list.setSelectedIndex(idx);
					}
				}
			});

			actionMap.put("tab.current.switch.prev", new AbstractAction()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					int idx = list.getSelectedIndex();
					// Wraps from the first entry to the last, and also from no selection.
					if (--idx < 0)
					{
						idx = list.getModel().getSize() - 1;
					}
					if (idx < list.getModel().getSize())
					{
						list.setSelectedIndex(idx);
					}
				}
			});

			// Alt+] and Alt+[ work whenever focus is anywhere inside this panel.
			InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, InputEvent.ALT_DOWN_MASK), "tab.current.switch.next");

			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, InputEvent.ALT_DOWN_MASK), "tab.current.switch.prev");
		}
	}

	public void setData()
	{
		// Assumes a pane is selected and that it is a ServiceConfigPane.
		final Component component = getSelected();

		JPanel panel = ((ServiceConfigPane) component).get();
		if (panel instanceof ServiceConfigTabbedPanel)
		{
			((ServiceConfigTabbedPanel) panel).trySetData();
		}
		else if (panel instanceof BGUPanel)
		{
			((BGUPanel) panel).addAfterJbInitTask(() ->
                    {
                        final JPanel current = panel;
                        Action action = current.getActionMap().get("refresh");
                        if (action != null)
                        {
                            action.actionPerformed(new ActionEvent(BGServiceConfig.this, 0, "refresh"));
                        }
                        else if (current instanceof AbstractBGUPanel)
                        {
                            ((AbstractBGUPanel) current).performAction("refresh");
                        }
                    });
		}
	}

	private Component getSelected()
	{
		// Returns null before initPanel has created tabPane, or when list mode has no visible
		// card.
		if (tabPane != null)
		{
			if (tabPane instanceof JTabbedPane)
			{
				return ((JTabbedPane) tabPane).getSelectedComponent();
			}
			else
			{
				int size = tabPane.getComponentCount();
				for (int i = 0; i < size; i++)
				{
					Component c = tabPane.getComponent(i);
					if (c.isVisible())
					{
						return c;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Загружает данные вкладки при первом её показе.
	 * 
	 * @param component
	 */
	private void jTabbedPane_stateChanged(Component component)
	{
		// Loads only while this panel is visible and only once per pane. Afterwards, each direct
		// child that is a BGUTabPanel receives "init".
		if (isVisible() && !settedComponents.contains(component))
		{
			setData();
			settedComponents.add(component);
			
			if (component instanceof Container)
			{
				for (final Component inComponent : ((Container)component).getComponents())
				{
					if (inComponent instanceof BGUTabPanel)
					{
						BGUTabPanel tabPanel = (BGUTabPanel) inComponent;
						tabPanel.performAction("init");
					}
				}
			}
		}
	}

	/**
	 * Получает ссыдку на вкладку.
	 * 
	 * @param clazz
	 *            класс панели.
	 * @return
	 */
	public BGUPanel getTab(Class<?> clazz)
	{
		// Matches the exact class name, so subclasses do not match. Only tabbed mode is searched;
		// in list mode the result is null.
		BGUPanel result = null;

		if (tabPane instanceof JTabbedPane)
		{
			JTabbedPane tabPane = (JTabbedPane) this.tabPane;

			int tabCount = tabPane.getTabCount();

			for (int i = 0; i < tabCount; i++)
			{
				Component comp = tabPane.getComponentAt(i);

				if (comp instanceof ServiceConfigPane)
				{
					comp = ((ServiceConfigPane) comp).get();
				}

				if ((comp != null) && comp.getClass().getName().equals(clazz.getName()))
				{
					result = (BGUPanel) comp;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Получает ссыдку на вкладку.
	 * 
	 * @param className
	 *            имя класса панели.
	 * @return
	 */
	public ServiceConfigTabbedPanel getTab(String className)
	{
		// Unlike the Class overload, this searches the cards in list mode as well, comparing the
		// exact class name.
		ServiceConfigTabbedPanel result = null;

		if (tabPane instanceof JTabbedPane)
		{
			JTabbedPane tabPane = (JTabbedPane) this.tabPane;

			int tabCount = tabPane.getTabCount();

			for (int i = 0; i < tabCount; i++)
			{
				Component comp = tabPane.getComponentAt(i);

				if (comp instanceof ServiceConfigPane)
				{
					comp = ((ServiceConfigPane) comp).get();
				}

				if (comp.getClass().getName().equals(className))
				{
					result = (ServiceConfigTabbedPanel) comp;
					break;
				}
			}
		}
		else
		{
			int size = tabPane.getComponentCount();
			for (int i = 0; i < size; i++)
			{
				Component comp = tabPane.getComponent(i);

				if (comp instanceof ServiceConfigPane)
				{
					comp = ((ServiceConfigPane) comp).get();
				}
				if (comp.getClass().getName().equals(className))
				{
					result = (ServiceConfigTabbedPanel) comp;
					break;
				}
			}
		}

		return result;
	}

	public void selectTab(String className)
	{
		if (tabPane instanceof JTabbedPane)
		{
			JTabbedPane tabPane = (JTabbedPane) this.tabPane;

			int tabCount = tabPane.getTabCount();

			for (int i = 0; i < tabCount; i++)
			{
				Component comp = tabPane.getComponentAt(i);

				if (comp instanceof ServiceConfigPane)
				{
					comp = ((ServiceConfigPane) comp).get();
				}

				if (comp.getClass().getName().equals(className))
				{
					// In tabbed mode the tab index equals the component position, so selecting
					// index i fires the change listener, which loads the tab.
					tabPane.setSelectedIndex(i);
					break;
				}
			}
		}
		else
		{
			int size = tabPane.getComponentCount();
			for (int i = 0; i < size; i++)
			{
				Component comp = tabPane.getComponent(i);

				if (comp instanceof ServiceConfigPane)
				{
					comp = ((ServiceConfigPane) comp).get();
				}

				if (comp.getClass().getName().equals(className))
				{
					// Cards and list entries are added in the same order, so selecting the list
					// entry shows the card registered under its title.
					list.setSelectedIndex(i);
					break;
				}
			}
		}
	}
	
	public String getPrefix()
	{
		return prefix;
	}
	
	public void setCloseObject(Object closeObject)
	{
		this.closeObject = closeObject;
	}
	
	@Override
	public boolean onClosing()
	{
		// A close object of type AbstractActionTabbedConfig decides whether closing may proceed;
		// otherwise the superclass decides.
		boolean result = true;
		
		if (closeObject instanceof AbstractActionTabbedConfig)
		{
			result = ((AbstractActionTabbedConfig)closeObject).onClosing();
		}
		else
		{
			result = super.onClosing();
		}
		
		// This panel is registered in ClosedTabs whatever result was returned.
		ClosedTabs.getInstance().put(this);
		
		return result;
	}
}
