/*
 * Swing admin panel for editing user menus. A table lists the menus returned by UserService, and
 * clicking a row loads that menu's tree into UserMenuTree. Selecting a tree node fills a property
 * table with the node's XML attributes, and edits there are written back into the node's element.
 * Three tabs list draggable items: default menu elements, installed modules and plugin menu items.
 * Tree change events lock the menu table and enable the buttons until Save, Cancel or Reset, and
 * menuCurrentId ties the loaded tree to the menu that Save updates.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioButtonTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginBase;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Редактор меню.
 */
public class MenuManagerPanel extends BGUPanel implements PropertyChangeListener {
	/**
	 * Id of the menu whose tree is loaded and that Save updates. loadWebMenuTreeData sets it to -1
	 * when no row is selected, MenuEditor sets it to the edited menu's id, and doApply treats 0 as
	 * a new menu.
	 */
	private int menuCurrentId = 0;
	private BGUTable menuTable;
	private JTabbedPane tabbedPane;
	private MenuListTableModel menuListModel;
	private UserMenuTree userMenuTree;
	private MenuItemPropertyModel menuItemPropertyModel;
	/**
	 * Attribute table for the selected tree node, bound to menuItemPropertyModel; its
	 * editingStopped override writes edits back into the node's element.
	 */
	private BGUTable table;
	private BGButtonPanel buttonPanel;
	private UserService userService;
    private ModuleService moduleService;
	
	@Override
	protected void jbInit() throws Exception {
		// The tree, property table and tab pane are created inside getEditorPanel, so the
		// listeners that use them can only fire once both sub-panels exist.
		setLayout(new BorderLayout());
		add(getListPanel(), BorderLayout.WEST);
		add(getEditorPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * Панель списка меню.
	 */
	private JPanel getListPanel() {
		menuListModel = new MenuListTableModel();
		menuTable = new BGUTable(menuListModel);
		menuTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicks are ignored while the table is disabled, which propertyChange does when the tree
		// holds unsaved changes, so the user cannot switch menus and drop those edits. A double
		// click opens the editor, and every click reloads the tree for the selected row.
		menuTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(menuTable.isEnabled()) {	
					if (e.getClickCount() == 2){
						performAction("edit");
					}	
					loadWebMenuTreeData();				
				}
			}
		});
		Dimension dim = new Dimension(500, 200);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setMinimumSize(dim);
		panel.setPreferredSize(dim);
		panel.setBorder(new BGTitleBorder("Список меню"));
		panel.add(new JScrollPane(menuTable),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}
	
	/**
	 * Загрузка данных дерева.
	 */
	private void loadWebMenuTreeData() {
		try {
			MenuItem menuItem = menuListModel.getSelectedRow();
			// With no selection the id becomes -1, the tree is disabled, and the service is still
			// asked for the data of id -1.
			menuCurrentId = menuItem != null ? menuItem.getId() : -1;
			userMenuTree.setEnabled(menuItem != null);
			userMenuTree.setData(getUserService().userMenuDataGet(menuCurrentId));
			// Clears the attribute rows, because the previously selected node no longer belongs to
			// the loaded tree, and returns to the first tab.
			menuItemPropertyModel.setData(new ArrayList<Map<String, String>>());
			tabbedPane.setSelectedIndex(0);
		} catch (BGException ex) {
			ClientUtils.showErrorMessageDialog(ex.getLocalizedMessage());
		}
	}

	/**
	 * Панель редактрования меню.
	 */
	private JPanel getEditorPanel() {
		buttonPanel = new BGButtonPanel(BGButtonPanel.RESET, BGButtonPanel.GLUE,
				new BGButtonPanel.ButtonItem("Сохранить", "save"), BGButtonPanel.CANCEL);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.setEnabled(false);
		// Buttons are disabled before the update call, and the menu table is re-enabled only after
		// userMenuDataUpdate returns without an exception.
		buttonPanel.getButton("save").addActionListener(e -> {
			try {
				buttonPanel.setEnabled(false);
				getUserService().userMenuDataUpdate(menuCurrentId, userMenuTree.getData());
				menuTable.setEnabled(true);
			} catch (Exception e1) {
				ClientUtils.showErrorMessageDialog(e1);
			}
		});

		// Cancel unlocks the list and gives the tree empty data, the same state the tree starts
		// in.
		buttonPanel.getButton(BGButtonPanel.CANCEL).addActionListener(e -> {
			menuTable.setEnabled(true);
			buttonPanel.setEnabled(false);
			userMenuTree.setData("");  // Инициализация компонента
		});

		// Reset unlocks the list and leaves restoring the tree's content to UserMenuTree.reset.
		buttonPanel.getButton(BGButtonPanel.RESET).addActionListener(e -> {
			menuTable.setEnabled(true);
			buttonPanel.setEnabled(false);
			userMenuTree.reset();
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getTreePanel(), BorderLayout.CENTER);
		panel.add(getPropertiesAndTabPanel(), BorderLayout.EAST);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Панель дерева.
	 */
	private JPanel getTreePanel() {
		userMenuTree = new UserMenuTree();
		userMenuTree.setData("");  // Инициализация компонента
		userMenuTree.setEnabled(false);
		// These two events drive propertyChange, which locks or unlocks the menu table and the
		// buttons.
		userMenuTree.addPropertyChangeListener("changeData", this);
		userMenuTree.addPropertyChangeListener("deleteData", this);

		try {
			userMenuTree.initPopupMenu();
		} catch (Exception ex) {
			ClientUtils.showErrorMessageDialog(ex.getLocalizedMessage());
		}

		userMenuTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				
				// A click has already moved the selection. Any open cell edit is cancelled rather
				// than stopped, because stopping would run editingStopped and write the
				// half-edited rows onto the newly selected node.
				TreePath path = userMenuTree.getSelectionPath();
				if (path != null) {
					Object o = path.getLastPathComponent();
					if (o instanceof DefaultMutableTreeNode) {
						table.getDefaultEditor(String.class).cancelCellEditing();
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) o;
						// The root has no attributes to show, so the table is emptied.
						if (treeNode.isRoot()) {
							menuItemPropertyModel.setData(new ArrayList<Map<String, String>>());
						} else {
							// Non-root nodes are assumed to hold a UserMenuUserObject. Each
							// attribute becomes one row: for an element with id="5" and
							// title="Files", the table gets two rows, {title=id, value=5} and
							// {title=title, value=Files}.
							UserMenuUserObject node = (UserMenuUserObject) treeNode.getUserObject();
							Element element = node.getElement();
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							NamedNodeMap namedNodeMap = element.getAttributes();
							for (int i = 0; i < namedNodeMap.getLength(); i++) {
								Node attr = namedNodeMap.item(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("title", attr.getNodeName());
								map.put("value", attr.getNodeValue());
								list.add(map);
							}
							menuItemPropertyModel.setData(list);
						}

					}
				}
			}
		});
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new BGTitleBorder("Структура меню"));
		panel.add(new JScrollPane(userMenuTree),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * Панель свойств и вкладок.
	 */
	private JPanel getPropertiesAndTabPanel() {
		Dimension dim = new Dimension(600, 200);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setMinimumSize(dim);
		panel.setPreferredSize(dim);
		panel.add(getPropertiesPanel(),
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		panel.add(getTabbedPanel(),
				new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * Панель вкладок.
	 */
	private JTabbedPane getTabbedPanel() {
		tabbedPane = new JTabbedPane();
		tabbedPane.add("Доступные пункты", getAvaibleItemsPanel());
		tabbedPane.add("Модули", getModulePanel());
		tabbedPane.add("Плагины", getPluginPanel());
		return tabbedPane;
	}

	/**
	 * Панель пунктов меню.
	 */
	private JPanel getAvaibleItemsPanel() {
		
		DefaultListModel<UserMenuUserObject> listModel = new DefaultListModel<UserMenuUserObject>();
		JList<UserMenuUserObject> list = new JList<UserMenuUserObject>(listModel);
		// The list acts as a drag source, with the transfer handled by UserMenuTransferHandler.
		list.setDragEnabled(true);
		list.setTransferHandler(new UserMenuTransferHandler());

		try {
			// The parser is namespace aware, does not resolve external general or parameter
			// entities, and does not expand entity references in the default menu XML received
			// from the server.
			DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			dFactory.setNamespaceAware(true);
			dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
			
			Document doc = docBuilder.parse(
					new ByteArrayInputStream(getUserService().userMenuDataDefault().getBytes("utf-8")));
			Element menuBar = doc.getDocumentElement();
			for (Element element : XMLUtils.selectElements(menuBar, "//*")) {
				listModel.addElement(new UserMenuUserObject(element));
			}
		} catch (Exception e) {
			ClientUtils.showErrorMessageDialog(e);
		}
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JScrollPane(list), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}
	
	/**
	 * Панель модулей.
	 */
	private JPanel getModulePanel() {
		
		DefaultListModel<UserMenuUserObject> listModel = new DefaultListModel<UserMenuUserObject>();
		JList<UserMenuUserObject> list = new JList<UserMenuUserObject>(listModel);
		list.setDragEnabled(true);
		list.setTransferHandler(new UserMenuTransferHandler());
		
		// Items are built in a fresh document and never attached to it. The first entry, a
		// "modules" element, serves as the group element offered before the individual modules.
		Document doc = XMLUtils.newDocument();
		try {
		    Element menuModules = doc.createElement("modules");
		    menuModules.setAttribute("title", "<МОДУЛИ>");
		    listModel.addElement(new UserMenuUserObject(menuModules));
		    
		    List<BGModule> modules = getModuleService().moduleList();
		    for(BGModule module:modules) {
		        Element menuItem = doc.createElement("menuItem");
		        // Both id and mid carry the module id. Title is the module's GUI title and name is
		        // its plain title. For a client package "a.b", className becomes
		        // "a.b.ActionServiceConfig".
		        menuItem.setAttribute("id", String.valueOf(module.getId()));
		        menuItem.setAttribute("mid", String.valueOf(module.getId()));
		        menuItem.setAttribute("title", module.getGuiTitle());
		        menuItem.setAttribute("name", module.getTitle());
		        menuItem.setAttribute("className", module.getInstalledModule().getPackageClient() + ".ActionServiceConfig");
		        listModel.addElement(new UserMenuUserObject(menuItem));
		    }
		} catch(Exception e) {
		    ClientUtils.showErrorMessageDialog(e);
		}
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JScrollPane(list), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
	}

	/**
	 * Панель плагинов.
	 */
	private JPanel getPluginPanel() {
		DefaultListModel<UserMenuUserObject> listModel = new DefaultListModel<UserMenuUserObject>();
		JList<UserMenuUserObject> list = new JList<UserMenuUserObject>(listModel);
		list.setDragEnabled(true);
		list.setTransferHandler(new UserMenuTransferHandler());

		try {
			// Collects every menuItem element found under each menu element of each extension
			// registered for this extension point.
			List<BGPlugInElement> extensionList = BGPluginManagerClient.getManager()
					.getExtensions("seltevo.billing.server.admin.action.ActionMenuAndToolBar", false);
			for (BGPlugInElement extension : extensionList) {
				Element element = extension.getElement();
				BGPluginBase plugin = extension.getPlugin();
				NodeList menuList = element.getElementsByTagName("menu");
				for (int i = 0; i < menuList.getLength(); i++) {
					Element menu = (Element) menuList.item(i);
					NodeList menuItemList = menu.getElementsByTagName("menuItem");
					for (int j = 0; j < menuItemList.getLength(); j++) {
						Element menuItem = (Element) menuItemList.item(j);
						// The title attribute is replaced in place on the extension's own element
						// with the plugin's resource string for that key.
						menuItem.setAttribute("title", plugin.getResourceString(menuItem.getAttribute("title")));
						listModel.addElement(new UserMenuUserObject(menuItem));
					}
				}
			}
		} catch (Exception e) {
			ClientUtils.showErrorMessageDialog(e);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JScrollPane(list), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * Панель свойств визуального элемента.
	 */
	private JPanel getPropertiesPanel() {
		menuItemPropertyModel = new MenuItemPropertyModel();
		// Once a cell edit is committed, every row is copied back as an attribute of the selected
		// node's element. Because the name column is not editable, this only overwrites existing
		// attribute names.
		table = new BGUTable(menuItemPropertyModel) {
			@Override
			public void editingStopped(ChangeEvent e) {
				super.editingStopped(e);
				TreePath path = userMenuTree.getSelectionPath();
				if (path != null) {
					Object o = path.getLastPathComponent();
					if (o instanceof DefaultMutableTreeNode) {
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) o;
						UserMenuUserObject node = (UserMenuUserObject) treeNode.getUserObject();
						Element element = node.getElement();
						// After the attributes are copied, the tree model reloads the node so its
						// display updates, and commitData fires changeData, which reaches
						// propertyChange and locks the menu list.
						for (Map<String, String> map : menuItemPropertyModel.getRows()) {
							element.setAttribute(map.get("title"), map.get("value"));
						}
						((DefaultTreeModel) userMenuTree.getModel()).reload(treeNode);
						userMenuTree.commitData("changeData");
					}
				}
			}
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Dimension dim = new Dimension(600, 200);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setMinimumSize(dim);
		panel.setPreferredSize(dim);
		panel.setBorder(new BGTitleBorder("Свойства"));
		panel.add(new JScrollPane(table),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A deleted node's attributes no longer apply, so the property table is cleared.
		if ("deleteData".equals(evt.getPropertyName())) {
			menuItemPropertyModel.setData(new ArrayList<Map<String, String>>());
		} 
		// The event is compared by equals on its new value. Equal old and new values mean no net
		// change, so the list is enabled and the buttons disabled; otherwise the list is locked
		// and Save, Cancel and Reset become available.
		boolean b = evt.getNewValue().equals(evt.getOldValue());
		menuTable.setEnabled(b);
		buttonPanel.setEnabled(!b);
	}

	@Override
	protected void initActions() {
		// Refresh also unlocks the menu table and reloads the menu list with userMenuList(false).
		new BGActionRefresh(e -> {
			menuTable.setEnabled(true);
			menuListModel.setData(getUserService().userMenuList(false));
		});

		new BGActionNew(e -> new MenuEditor("Новое меню", new MenuItem()).open());
		
		// Opens the editor for the selected menu, or shows an error dialog when no row is
		// selected.
		new BGActionEdit(e -> menuListModel.optSelectedRow().ifPresentOrElse(
				menuItem -> new MenuEditor("Редактор меню", menuItem).open(),
				() -> ClientUtils.showErrorMessageDialog("Выберите меню для редактирования!")));
		
		new BGActionDelete(e -> {
			MenuItem menuItem = menuListModel.getSelectedRow();
			// Deletion proceeds only for a selected menu with a role count of zero; an empty
			// selection also reaches the message in the else branch. After a confirmed delete, the
			// tree is reloaded and then the list is refreshed.
			if (menuItem != null && menuItem.getRoleCount() == 0) {
				if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
						"Вы уверены, что хотите\nудалить выделенное меню?", "Сообщение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					getUserService().userMenuDelete(menuItem.getId());
					loadWebMenuTreeData();
					performAction("refresh");
				}
			} else {
				ClientUtils.showErrorMessageDialog("Удаление запрещено, так как\nменю используется в договорах!");
			}
		});
	}

	/**
	 * The port is looked up once on first use and cached in the field. getModuleService follows
	 * the same pattern.
	 */
	private UserService getUserService() {
		if (userService == null) {
			userService = getContext().getPort(UserService.class, 0);
		}
		return userService;
	}
	
	private ModuleService getModuleService() {
	    if (moduleService == null) {
	        moduleService = getContext().getPort(ModuleService.class, 0);
	    }
	    return moduleService;
	}

	/**
	 * Модель таблицы "Список меню".
	 */
	class MenuListTableModel extends BGTableModel<MenuItem> {

		public MenuListTableModel() {
			super(MenuListTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumnId();
			// Columns: id, a radio-button "V" column bound to "default", the title, and the role
			// count shown as an integer.
			addColumn("V", 30, 30, 30, "default", false, new RadioButtonTableCellRenderer());
			addColumn("Название", "title", false);
			addColumn("Ссылок", 100, 100, 100, "roleCount", false, DecimalTableCellRenderer.INTEGER());
		}
	}

	/**
	 * Модель таблицы свойств.
	 */
	class MenuItemPropertyModel extends BGTableModel<Map<String, String>> {

		public MenuItemPropertyModel() {
			super(MenuItemPropertyModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumn("Название", 150, 150, 150, "title", true);
			addColumn("Значение", "value", false);
		}

		@Override
		public boolean isCellEditable(int r, int c) {
			// Only the value column (index 1) is editable, so attribute names stay fixed and
			// editingStopped rewrites existing attributes only.
			return c == 1;
		}
	}
	
	/**
	 * Редактор меню.
	 */
	class MenuEditor extends BGEditorDialog<MenuItem> {
		
		private BGTextField menuTitle = new BGTextField(30);
		private JCheckBox menuDefault = new JCheckBox("меню по умолчанию");

		public MenuEditor(String title, MenuItem data) {
			super(title, data);
		}

		@Override
		public void doDialogPanel() {
			menuTitle.setText(data.getTitle());
			menuDefault.setSelected(data.isDefault());
			// Opening the dialog also sets the outer panel's menuCurrentId to this menu's id,
			// which doApply then copies back into the item.
			menuCurrentId = data.getId();
			panel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			panel.add(menuTitle, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			panel.add(menuDefault, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		}

		@Override
		public boolean doApply() throws Exception {
			// A blank title keeps the dialog open by returning false.
			if(menuTitle.getText().trim().isBlank()) {
				ClientUtils.showErrorMessageDialog("Введите название меню");
				return false;
			}
			data.setId(menuCurrentId);
			data.setTitle(menuTitle.getText());
			data.setDefault(menuDefault.isSelected());
			try {
				data = getUserService().userMenuUpdate(data);
				// When the id was 0 (a new menu), the item returned by the service is appended and
				// selected. The list is then reloaded, and loadWebMenuTreeData reloads the tree
				// and resets menuCurrentId from the current selection.
				if(menuCurrentId == 0) {
					menuListModel.addRow(data);
					menuListModel.setSelectedRow(data);
				}
				menuListModel.setData(getUserService().userMenuList(false), true);
				loadWebMenuTreeData();
			} catch (Exception ex) {
				ClientUtils.showErrorMessageDialog(ex);
			}
			return true;
		}
		
	}
}
