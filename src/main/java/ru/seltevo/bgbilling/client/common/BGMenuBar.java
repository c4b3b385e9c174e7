/*
 * Builds the menu bar from an XML node. setData clears the bar and adds each "menu" element, and
 * addMenu recurses through "menuItem", "separator" and nested "menu" children. addMenuItem gives
 * each item an Action in one of three ways: a new instance of the class named by className if it
 * implements Action, a lookup of className in the bar's action map if loading or instantiating
 * fails, or else a MenuAction. When clicked, a MenuAction opens the named class as a tab, or runs
 * it as an ActionListener. A "modules" menu taller than the frame gets a scroller.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.MenuScroller;

/**
 * Строка меню.
 */
public class BGMenuBar extends JMenuBar {
	/**
	 * Действие пункта меню.
	 */
	public class MenuAction extends BGUAction {

		/**
		 * Имя пункта меню.
		 */
		public final String name;
		/**
		 * Модуль.
		 */
		public final int moduleId;

		/**
		 * Конструктор.
		 *
		 * @param key     код действия/класс
		 * @param name    имя пункта меню
		 * @param title   заголовок пункта меню
		 * @param stroke  клавиша
		 * @param icon    иконка
		 * @param moduleId модуль
		 */
		public MenuAction(String key, String name, String title, KeyStroke stroke, Icon icon, int moduleId) {
			// addMenuItem passes the item's title as name and the '&'-stripped name as the shown
			// title.
			super(key, title, stroke, icon);
			this.name = name;
			this.moduleId = moduleId;
		}

		/**
		 * Обработка нажатия на пункт меню.
		 * @param e event.
		 */
		public void actionPerformed(ActionEvent e) {
			// Without a class name in the action command value, a click does nothing.
			String className = (String)getValue(ACTION_COMMAND_KEY);
			if(className == null)
				return;

			try {
				Class<?> clazz = Class.forName(className);
				boolean fl = false;
				try {
					// The tab id defaults to the class's simple name. A static TAB_ID field
					// replaces it when it can be read, and any failure reading it keeps the
					// default.
					String TAB_ID = clazz.getSimpleName();
					try {
						TAB_ID = (String)clazz.getDeclaredField("TAB_ID").get(null);
					} catch(Exception exc) {

					}
					// asSubclass throws ClassCastException for a class that is not an
					// AbstractTabPanel, which sends the click to the listener branch below.
					BGClientBase.getFrame().getTabbedPane().addTab(TAB_ID, clazz.asSubclass(AbstractTabPanel.class));
					fl = true;
				} catch(ClassCastException exc) {
					fl = false;
				} catch(Exception exc) {
					exc.printStackTrace();
					fl = false;
				}

				if(!fl) {
					// The event's source becomes this action, so the listener receives the menu
					// action rather than the menu item.
					e.setSource(this);
					// The class needs a public no-argument constructor; any failure here reaches
					// the dialog in the outer catch.
					clazz.asSubclass(ActionListener.class).getConstructor().newInstance().actionPerformed(e);
				}

			} catch (ClassNotFoundException ex) {
				ClientUtils.showErrorMessageDialog("Ошибка! Класс '"+className+"' - не найден");
				ex.printStackTrace();
			} catch (Exception ex) {
				ClientUtils.showErrorMessageDialog("Ошибка! " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Задает данные для построения меню.
	 * @param menuBarNode XML-узел для конструирования меню.
	 */
	public void setData(Node menuBarNode) {
		// Clearing first makes each call replace the menus; a null node leaves the bar empty.
		removeAll();
		if(menuBarNode!=null) {
			for (Element menu : XMLUtils.selectElements(menuBarNode, "menu")) {
				addMenu(null, menu);
			}
		}
	}

	/**
	 * Добавляет меню.
	 * @param parentMenu родительское меню, может быть null
	 * @param menu XML-узел для конструирования меню.
	 */
	private void addMenu(JMenu parentMenu, Element menu) {
		if(menu==null)
			return;

		String title = menu.getAttribute("title");
		String id = menu.getAttribute("id");

		// A menu without a title is skipped together with all its children.
		if(!Utils.notEmptyString(title))
			return;

		JMenu jMenu = new JMenu(title);
		jMenu.setName(id);
		if(parentMenu == null)
			add(jMenu);
		else
			parentMenu.add(jMenu);

		if(menu.hasChildNodes())
		{
			// Only element children are read, and element names other than the three below are
			// ignored.
			for(Element menuItem : XMLUtils.elements(menu.getChildNodes()))
			{
				String nodeName = menuItem.getNodeName();
				if("menuItem".equals(nodeName)) {
					addMenuItem(jMenu, menuItem);
				} else if("separator".equals(nodeName)) {
					jMenu.addSeparator();
				} else if("menu".equals(nodeName)) {
					addMenu(jMenu, menuItem);
				}
			}

			// Example: a frame 800 pixels high with 20-pixel items gives (800-20)/20 = 39 items.
			// With more than 39 items the scroller is set up with 39-2-2 = 35.
			if("modules".equals(id))
			{
				int client_h = BGClientBase.getFrame().getHeight();
				int item_h = getMenuItemHeight(jMenu);
				int maxitems = (client_h-20) / item_h;
				if(jMenu.getItemCount() > maxitems)
					MenuScroller.setScrollerFor(jMenu, maxitems-2-2, 125, 2, 0);
			}
		}
	}

	/**
	 * Uses the preferred height of the first JMenuItem; a menu with none gives 20.
	 */
	private static int getMenuItemHeight(JMenu jMenu)
	{
		for(Component c : jMenu.getMenuComponents())
		{
			if(c instanceof JMenuItem)
			{
				return (int) ((JMenuItem) c).getPreferredSize().getHeight();
			}
		}
		return 20; //default
	}

	/**
	 * Добавляет к меню пункт.
	 * @param jMenu меню
	 * @param menuItem XML-узел для конструирования пункта.
	 */
	private void addMenuItem(JMenu jMenu, Element menuItem) {
		if (menuItem == null)
			return;
		String title = menuItem.getAttribute("title");
		// Items without a title are skipped.
		if (Utils.isEmptyString(title))
			return;
		String className = menuItem.getAttribute("className");
		String name = menuItem.getAttribute("name");
		if (Utils.isEmptyString(name))
			name = title;

		// A missing or unparsable attribute gives a null keystroke, so the item has no
		// accelerator.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(menuItem.getAttribute("keyStroke"));
		int mid = Utils.parseInt(menuItem.getAttribute("mid"));

		// '&' marks the mnemonic and is removed; pos then points at the letter after it. Example:
		// "Sav&e" becomes "Save" with pos 3, so the mnemonic is 'e'.
		int pos = name.indexOf('&');
		if(pos>=0)
			name = name.substring(0, pos) + name.substring(pos + 1);

		Action action = null;
		try {
			Class<?> clazz = Class.forName(className);
			// A class that loads but is not an Action leaves action null, so a MenuAction is made
			// below.
			if(Action.class.isAssignableFrom(clazz)){
				action = clazz.asSubclass(Action.class).getConstructor().newInstance();
			}
		} catch(Exception exc) {
			// Any failure to load or instantiate the class falls back to an action-map lookup by
			// className, which may also give null.
			action = getActionMap().get(className);
		}

		String icon0 = menuItem.getAttribute("icon");
		Icon icon;
		if(Utils.isEmptyString(icon0))
			icon = null;
		else
			icon = ClientUtils.getIcon(icon0);

		if(action==null) {
			action = new MenuAction(className, title, name, keyStroke, icon, mid);
		} else {
			// An existing action is reused, with the item's title and module code stored under the
			// "item.name" and "item.mid" keys.
			action.putValue(Action.NAME, name);
			action.putValue(Action.ACCELERATOR_KEY, keyStroke);
			action.putValue("item.name", title);
			action.putValue("item.mid", mid);
			if(icon!=null)
				action.putValue(Action.SMALL_ICON, icon);
		}

		// With no '&', or a trailing '&' (pos equals the new length), the first letter is the
		// mnemonic.
		if(pos>=0 && pos<name.length())
			action.putValue(Action.MNEMONIC_KEY, name.codePointAt(pos));
		else
			action.putValue(Action.MNEMONIC_KEY, name.codePointAt(0));

		JMenuItem jMenuItem = new JMenuItem(action);

		jMenu.add(jMenuItem);
	}
}
