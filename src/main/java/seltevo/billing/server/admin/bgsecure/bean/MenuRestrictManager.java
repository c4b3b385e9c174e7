/*
 * Reads and writes per-user and per-group menu restrictions kept in two tables, and lists every
 * menu entry that can be restricted. Keys are dotted menu ids, and the hidden flag is true to
 * hide. The database methods use the connection given to the constructor and close their own
 * statements. They leave the connection open for the caller, and each catches any exception,
 * prints it and returns what it had so far. menuBarList parses the menu file and walks it
 * recursively, adds module entries under the "modules" menu, then appends plugin menu items.
 */
package seltevo.billing.server.admin.bgsecure.bean;

import seltevo.billing.server.admin.action.ActionMenuAndToolBar;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Класс для работы с Меню
 * 
 */
public class MenuRestrictManager {
	/**
	 * Owned by the caller; this class never closes it.
	 */
	private Connection con;

	public MenuRestrictManager(Connection con) {
		this.con = con;
	}

	/**
	 * возвращает ограничения на меню для пользователя uid
	 */
	public Map<String, Boolean> getUserMenuRestrictions(int uid) {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		try {
			PreparedStatement ps;
			ResultSet rs;
			String query;
			query = "SELECT menu_id, hidden FROM user_menu WHERE uid=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, uid);
			rs = ps.executeQuery();
			// If a menu id appears in more than one row, the map keeps the flag from the last row
			// read.
			while (rs.next()) {
				String key = rs.getString(1);
				Boolean value = rs.getBoolean(2);
				if (result.containsKey(key))
					result.remove(key);
				result.put(key, value);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * возвращает ограничения на меню для группы groupId
	 */
	public Map<String, Boolean> getGroupMenuRestrictions(int groupId) {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		try {
			PreparedStatement ps;
			ResultSet rs;
			String query;
			query = "SELECT menu_id, hidden FROM bgs_group_menu WHERE gid=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, groupId);
			rs = ps.executeQuery();
			while (rs.next()) {
				String key = rs.getString(1);
				Boolean value = rs.getBoolean(2);
				if (result.containsKey(key))
					result.remove(key);
				result.put(key, value);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * добавляет ограничение на пункт меню menu для группы gid
	 * 
	 * @param gid
	 *            - идентификатор группы
	 * @param menu
	 *            - пункт меню(в виде id.id.id)
	 * @param hide
	 *            - true - скрыть, false - показывать
	 */
	public void addGroupMenuRestriction(int gid, String menu, boolean hide) {
		try {

			PreparedStatement ps;
			String query;
			// The insert names no columns, so it relies on the table's column order being group
			// id, menu id, hidden flag.
			query = "INSERT INTO bgs_group_menu VALUES(?,?,?)";
			ps = con.prepareStatement(query);
			ps.setInt(1, gid);
			ps.setString(2, menu);
			ps.setBoolean(3, hide);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * убирает ограничение на пункт меню menu для группы gid. ФИЗИЧЕСКИ.
	 */
	public void deleteGroupMenuRestriction(int gid, String menu) {
		try {
			PreparedStatement ps;
			String query;
			query = "DELETE FROM bgs_group_menu WHERE gid=? AND menu_id=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, gid);
			ps.setString(2, menu);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * добавляет ограничение на пункт меню menu для пользователя uid
	 * 
	 * @param uid
	 *            - идентификатор пользователя
	 * @param menu
	 *            - пункт меню(в виде id.id.id)
	 * @param hide
	 *            - true - скрыть, false - показывать
	 */
	public void addUserMenuRestriction(int uid, String menu, boolean hide) {
		try {
			PreparedStatement ps;
			String query;
			// As with the group insert, values go in by position: user id, menu id, hidden flag.
			query = "INSERT INTO user_menu VALUES ( ?, ?, ? )";
			ps = con.prepareStatement(query);
			ps.setInt(1, uid);
			ps.setString(2, menu);
			ps.setBoolean(3, hide);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * убирает ограничение на пункт меню menu для пользователя uid. ФИЗИЧЕСКИ.
	 */
	public void deleteUserMenuRestriction(int uid, String menu) {
		try {
			PreparedStatement ps;
			String query;
			query = "DELETE FROM user_menu WHERE uid=? AND menu_id=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, uid);
			ps.setString(2, menu);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * возвращает карту ограничений для пользователя
	 */
	public RestrictionMap getMenuAccessListForUser(int userID) {
		// Fills only level 0 of the map, the user's own restrictions; no group levels are read
		// here.
		RestrictionMap result = new RestrictionMap();

		try (PreparedStatement ps = con
				.prepareStatement("SELECT menu_id, hidden FROM user_menu WHERE uid=?")) {
			ps.setInt(1, userID);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.put(rs.getString(1), rs.getBoolean(2));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * возвращает все возможные пункты меню
	 */
	public List<String[]> menuBarList() {
		List<String[]> idTitles = new ArrayList<String[]>();
		try {
			DocumentBuilderFactory dFactory = DocumentBuilderFactory
					.newInstance();
			dFactory.setNamespaceAware(true);
			// External general and parameter entities are switched off before the builder is
			// created, so entity references in the menu file aren't loaded from outside resources.
			dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
			// The path comes from the file.menu setting and defaults to data/menu.xml, resolved
			// against the working directory.
			File fileMenu = new File(Setup.getSetup().get("file.menu",
					"data/menu.xml"));

			URL url = fileMenu.toURI().toURL();
			Document doc = docBuilder.parse(url.toString());
			Element menuBar = doc.getDocumentElement();
			Map<String, String> menuMap = new HashMap<String, String>();
			// menuMap collects each core menu's dotted id and full title, so a plugin menu with an
			// empty title can reuse the title of the core menu with the same id.
			buildMenuBarList(menuBar, null, null, idTitles, menuMap);
			addPluginMenu(idTitles, menuMap);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return idTitles;
	}

	/**
	 * рекурсивный метод, для доступа к пунктам меню
	 */
	private void buildMenuBarList(Element menuElement, String id,
			String title, List<String[]> idTitles, Map<String, String> menuMap) {
		NodeList nodeList;
		Element element;

		nodeList = menuElement.getChildNodes();
		int len = nodeList.getLength();
		for (int index = 0; index < len; index++) {

			Node node;

			node = nodeList.item(index);
			if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			element = (Element) node;

			String attrId = element.getAttribute("id");

			// An element without an id is skipped together with its whole subtree.
			if (attrId.length() == 0) continue;

			String attrTitle = element.getAttribute("title");

			if ("menu".equals(element.getNodeName())) {
				// Ids and titles accumulate down the tree. For example, a menu "a" titled "File"
				// holding a menuItem "b" titled "Open" yields the entry {"a.b", "File => Open"}.
				String menuId = (id == null ? "" : id + ".") + attrId;
				String menuTitle = (title == null ? "" : title + " => ")
						+ attrTitle;
				menuMap.put(menuId, menuTitle);
				buildMenuBarList(element, menuId, menuTitle, idTitles, menuMap);
			} else if ("menuItem".equals(element.getNodeName())) {
				String[] idTitle = new String[2];
				idTitle[0] = id + "." + attrId;
				idTitle[1] = title + " => " + attrTitle;

				idTitles.add(idTitle);
			}
		}
		// This runs after the children, so module entries follow the menu's own items. Only a menu
		// whose full id is exactly "modules" gets them, which means a top-level menu, since nested
		// ids contain dots.
		if ("modules".equals(id))
			addModules(id, title, idTitles);
	}

	/**
	 * добавляет в список возможных пунктов меню пункты всех модулей
	 */
	private void addModules(String id, String title, List<String[]> idTitles) {
		for (BGModule bgModule : ModuleCache.getInstance().getModulesList()) {
			String[] idTitle = new String[2];
			// Each module becomes one entry, e.g. module 3 titled "X" gives {"modules.3",
			// "<modules menu title> => X"}.
			idTitle[0] = id + "." + bgModule.getId();
			idTitle[1] = title + " => " + bgModule.getTitle();
			idTitles.add(idTitle);
		}
	}

	/**
	 * добавляет в список возможных пунков меню для ограничений все возможные
	 * пункты меню из плагинов
	 */
	private void addPluginMenu(List<String[]> idTitles,
			Map<String, String> menuMap) {
		// Maps each full item id already listed to its entry; only the keys are checked, to drop
		// repeats across all extensions.
		Map<String, String[]> idElementMenu = new HashMap<>();
		for (BGPlugInElement extension : BGPluginManagerServer.getManager()
				.getExtensions(ActionMenuAndToolBar.class.getCanonicalName(),
						false)) {
			// Each extension runs in its own try, so a failing one is printed and skipped. Entries
			// it added before the failure stay in the list.
			try {
				Element extensionElement = extension.getElement();
				BGPluginServer plugin = (BGPluginServer) extension.getPlugin();
				addPluginMenuItem(extensionElement, idTitles, menuMap);
				NodeList menuList = extensionElement
						.getElementsByTagName("menu");
				// getElementsByTagName finds menus at any depth, and items are found the same way.
				// So an item inside a nested plugin menu is listed under the innermost menu's id,
				// and also under each enclosing menu's id.
				for (int index1 = 0; index1 < menuList.getLength(); index1++) {
					Element pluginMenuElement = (Element) menuList.item(index1);
					// The plugin menu id is used as the whole prefix, not joined to a parent id.
					// It therefore matches a menuMap key only when written as the full dotted id.
					String menuId = pluginMenuElement.getAttribute("id");
					String menuTitle = plugin.getResourceString(pluginMenuElement
							.getAttribute("title"));

					if (menuTitle.length() == 0) {
						menuTitle = menuMap.get(menuId);
					}

					NodeList menuItemList = pluginMenuElement
							.getElementsByTagName("menuItem");
					for (int index2 = 0; index2 < menuItemList.getLength(); index2++) {
						Element menuItemElement = (Element) menuItemList
								.item(index2);
						String menuItemTitle = plugin.getResourceString(menuItemElement
								.getAttribute("title"));
						// Each full item id is listed once. Repeats of the same item,
						// including those from other plugins, are dropped.
						String itemId = menuId + "."
								+ menuItemElement.getAttribute("id");
						if (!idElementMenu.containsKey(itemId)) {
							String[] idTitle = new String[2];
							idTitle[0] = itemId;
							idTitle[1] = menuTitle + " => " + menuItemTitle;
							idTitles.add(idTitle);
							idElementMenu.put(itemId, idTitle);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** перебирает дочерние элементы меню плагина, ничего не добавляя */
	private void addPluginMenuItem(Element menuElement,
			List<String[]> idTitles, Map<String, String> menuMap) {
		NodeList nodeList;
		Element element;

		nodeList = menuElement.getChildNodes();
		int len = nodeList.getLength();
		for (int index = 0; index < len; index++) {

			Node node;
			node = nodeList.item(index);
			if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			element = (Element) node;
			String attrId = element.getAttribute("id");

			if (attrId.length() == 0)
				continue;
		}
	}

}
