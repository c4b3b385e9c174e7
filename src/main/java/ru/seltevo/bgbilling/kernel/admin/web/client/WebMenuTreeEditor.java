/*
 * An admin panel for editing web menus. A table lists the menus, and clicking a row fetches that
 * menu's tree from the web service into WebMenuTree. Clicking a tree node fills a property table
 * from the node's DOM attributes and fills a checklist of allowed operations looked up in a JSON
 * catalog. The property dialogs write edited values back onto the DOM element and fire
 * "changeData". This class, as a PropertyChangeListener, then locks the menu list and enables
 * Save, Reset and Cancel until the change is saved or dropped. A second tab turns a
 * rows-by-columns choice into a grid of clickable dashboard cells.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioButtonTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.list.BGUCheckList;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * The panel's handlers share the menu list model, the tree and the property model through fields.
 * The fields are filled while jbInit builds the panels, so the handlers may run only after jbInit.
 */
public class WebMenuTreeEditor
    extends BGUPanel
    implements PropertyChangeListener
{
    /**
     * Id of the menu being edited, and the target of Save. A value of 0 means no menu has been
     * loaded yet.
     */
    private int webMenuCurrentId = 0;

    /**
     * The menu list. It is disabled while the tree holds unsaved edits, so that no other menu can
     * be loaded over them.
     */
    private BGUTable webMenuTable = null;
    private WebMenuEditor webMenuEditor;
    /**
     * Holds the DOM tree of the menu loaded by loadWebMenuTreeData; Save sends its data under
     * webMenuCurrentId.
     */
    private WebMenuTree webMenuTree = null;
    private WebMenuListTableModel menuListModel = null;
    /**
     * Rows are maps with the keys "title" and "value", one per attribute of the selected tree
     * node, plus the icon and description rows that the tree listener adds.
     */
    private MenuItemPropertyModel menuItemPropertyModel = null;
    private BGButtonPanel buttonPanel = null;
    private BGUTable table;
    /**
     * The operation catalog, fetched once in getTreePanel. It holds "modules" and "plugins" arrays
     * whose entries carry "name", an "actions" array and, in each action, an "operations" array.
     */
    private JSONObject actionOperations;
    /**
     * Refilled by setOperationList each time a non-root tree node is clicked.
     */
    private BGUCheckList<IdTitle> operationList = new BGUCheckList<>();
    private JTabbedPane tabbedPane;
    private JPanel dashboardPanel;

    public WebMenuTreeEditor(WebMenuEditor webMenuEditor)
    {
        tabbedPane = new JTabbedPane();
        // Created here rather than in a builder, so that setGridSize can clear and refill the same
        // container the scroll pane already wraps.
        dashboardPanel = new JPanel(new GridBagLayout());

        this.webMenuEditor = webMenuEditor;
    }

    @Override
    protected void jbInit() throws Exception
    {
        // The menu list sits on the west side and the tabbed editor fills the rest.
        setLayout(new BorderLayout());

        add(getListPanel(), BorderLayout.WEST);
        add(getEditorPanel(), BorderLayout.CENTER);
    }

    private JPanel getEditorPanel()
    {
        // The tree editor is added first, so it is the tab shown when the panel opens.
        tabbedPane.add(getTreeEditorPanel(), "Редактор меню");

        tabbedPane.add(getDashboardEditorPanel(), "Редактор панели виджетов");

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getDashboardEditorPanel()
    {
        final JPanel panel = new JPanel(new BorderLayout());

        panel.add(getDashboardPanel(), BorderLayout.CENTER);
        panel.add(getWidgetListPanel(), BorderLayout.EAST);

        return panel;
    }

    private JPanel getDashboardPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());

        panel.add(getDashboardTopPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        panel.add(new JScrollPane(dashboardPanel), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getDashboardTopPanel()
    {
        // Builds 50 combo items, rows 1 to 10 by columns 1 to 5. The key is "r:c" and the label is
        // "r x c": row 3 and column 2 give key "3:2" and label "3 x 2". setGridSize later splits
        // the key.
        final List<KeyValue> gridSizeItems = new ArrayList<>();
        for(int r = 1; r < 11; r++)
        {
            for(int c = 1; c < 6; c++)
            {
                gridSizeItems.add(new KeyValue(r + ":" + c, r + " x " + c));
            }
        }

        final BGUComboBox<KeyValue> gridSize = new BGUComboBox<>();
        gridSize.setData(gridSizeItems);
        gridSize.addItemListener(e -> {
            // A selection change fires DESELECTED for the old item and SELECTED for the new one;
            // only SELECTED rebuilds the grid, so one pick causes one rebuild.
            if(e.getStateChange() == ItemEvent.SELECTED)
            {
                setGridSize(((KeyValue) e.getItem()).getKey());
            }
        });

        final JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel("Сетка (рядов X колонок):"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        panel.add(gridSize, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getWidgetListPanel()
    {
        return new JPanel(new GridBagLayout());
    }

    private JPanel getListPanel()
    {
        menuListModel = new WebMenuListTableModel();

        webMenuTable = new BGUTable(menuListModel);
        webMenuTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A click is ignored while the table is disabled, which is while the tree has unsaved
        // changes. A double click first runs the "edit" action. Every accepted click then loads
        // the selected menu's tree, so a single click is enough to switch menus.
        webMenuTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                if(webMenuTable.isEnabled())
                {
                    if(event.getClickCount() == 2)
                    {
                        performAction("edit");
                    }
                    loadWebMenuTreeData();
                }
            }
        });

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Список меню"));

        panel.add(new JScrollPane(webMenuTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private void loadWebMenuTreeData()
    {
        try
        {
            // When no row is selected, nothing is loaded. Otherwise webMenuCurrentId becomes the
            // target of Save.
            final WebMenuItem selectedRow = menuListModel.getSelectedRow();
            if(selectedRow == null)
            {
                return;
            }
            webMenuCurrentId = selectedRow.getId();

            // The tree starts disabled in getTreePanel and becomes editable only once a menu has
            // been picked here.
            webMenuTree.setEnabled(true);
            webMenuTree.setData(webMenuEditor.getWebService().webMenuDataGet(webMenuCurrentId));
            // The old property rows belonged to a node of the previous tree, so they are cleared
            // rather than left editable.
            menuItemPropertyModel.setData(new ArrayList<>());

        }
        catch(BGException ex)
        {
            ClientUtils.showErrorMessageDialog(ex.getLocalizedMessage());
        }
    }

    private JPanel getTreeEditorPanel()
    {
        // The buttons start disabled. propertyChange enables them when an edit reports differing
        // old and new values.
        buttonPanel = new BGButtonPanel(BGButtonPanel.RESET, BGButtonPanel.GLUE, new BGButtonPanel.ButtonItem("Сохранить", "save"),
                BGButtonPanel.CANCEL);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.setEnabled(false);
        buttonPanel.getButton("save").addActionListener(e -> {
            try
            {
                // The list is unlocked only after webMenuDataUpdate returns. If it throws
                // BGException, the error is shown and the list stays disabled.
                buttonPanel.setEnabled(false);
                webMenuEditor.getWebService().webMenuDataUpdate(webMenuCurrentId, webMenuTree.getData());
                webMenuTable.setEnabled(true);
            }
            catch(BGException e1)
            {
                ClientUtils.showErrorMessageDialog(e1);
            }
        });
        // Cancel empties the tree, while Reset calls webMenuTree.reset. Both unlock the menu list
        // and disable the buttons again.
        buttonPanel.getButton(BGButtonPanel.CANCEL).addActionListener(e -> {
            webMenuTable.setEnabled(true);
            buttonPanel.setEnabled(false);
            webMenuTree.setData("");
        });
        buttonPanel.getButton(BGButtonPanel.RESET).addActionListener(e -> {
            webMenuTable.setEnabled(true);
            buttonPanel.setEnabled(false);
            webMenuTree.reset();
        });

        final JPanel panel = new JPanel(new GridBagLayout());

        panel.add(getTreePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 0), 0, 0));

        panel.add(getRightPanel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));

        panel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getTreePanel()
    {
        // The tree starts empty and disabled. Both registered property names are routed to
        // propertyChange.
        webMenuTree = new WebMenuTree();
        webMenuTree.setData("");
        webMenuTree.setEnabled(false);
        webMenuTree.addPropertyChangeListener("changeData", this);
        webMenuTree.addPropertyChangeListener("deleteData", this);
        try
        {
            // The catalog and the three sets of popup items are fetched once, when the panel is
            // built. On failure the error is shown and the panel is still built.
            actionOperations = webMenuEditor.getWebService().webActionOperations();
            webMenuTree.initPopupMenu(webMenuEditor.getWebService().webMenuKernelItems(),
                webMenuEditor.getWebService().webMenuModuleItems(), webMenuEditor.getWebService().webMenuPluginItems());
        }
        catch(BGException ex)
        {
            ClientUtils.showErrorMessageDialog(ex.getLocalizedMessage());
        }

        // Every click rebuilds the property rows and the operation list from the selected node's
        // DOM element. The root node has no element of its own, so clicking it just clears the
        // property rows.
        webMenuTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                final TreePath treePath = webMenuTree.getSelectionPath();

                if(treePath != null)
                {
                    final Object selectedObject = treePath.getLastPathComponent();
                    if(selectedObject instanceof DefaultMutableTreeNode)
                    {
                        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedObject;

                        if(treeNode.isRoot())
                        {
                            menuItemPropertyModel.setData(new ArrayList<>());
                        }
                        else
                        {
                            final Element element = ((WebMenuUserObject) treeNode.getUserObject()).getElement();

                            if("group".equals(element.getNodeName()))
                            {
                                // DOM getAttribute returns an empty string when an attribute is
                                // absent. A group with no key attribute and a group with an empty
                                // one both reach webMenuTree.setKey.
                                if(element.getAttribute("key").isEmpty())
                                {
                                    webMenuTree.setKey(element);
                                }
                            }

                            String moduleName = null;
                            String action = null;
                            // Each attribute becomes one row map. The "action" and "moduleName"
                            // values are also captured for the operation lookup.
                            final List<Map<String, String>> list = new ArrayList<>();
                            final NamedNodeMap nodeMap = element.getAttributes();
                            for(int i = 0; i < nodeMap.getLength(); i++)
                            {
                                final Node node = nodeMap.item(i);
                                final Map<String, String> map = new HashMap<>();
                                map.put("title", node.getNodeName());
                                map.put("value", node.getNodeValue());
                                list.add(map);

                                switch(node.getNodeName())
                                {
                                    case "action":
                                        action = node.getNodeValue();
                                        break;
                                    case "moduleName":
                                        moduleName = node.getNodeValue();
                                        break;
                                }
                            }

                            // Icon and description rows are appended when the element lacks them,
                            // so they can still be edited. For example, an element with only title
                            // and action yields four rows: title, action, icon and description.
                            if(!list.stream().anyMatch(item -> "icon".equals(item.get("title"))))
                            {
                                final Map<String, String> map = new HashMap<>();
                                map.put("title", "icon");
                                map.put("value", "");
                                list.add(map);
                            }
                            if(!list.stream().anyMatch(item -> "description".equals(item.get("title"))))
                            {
                                final Map<String, String> map = new HashMap<>();
                                map.put("title", "description");
                                map.put("value", "");
                                list.add(map);
                            }
                            menuItemPropertyModel.setData(list);
                            // If either moduleName or action is missing, the lookup adds nothing
                            // and the checklist ends up empty.
                            setOperationList(moduleName, action);
                        }
                    }
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Структура меню"));

        panel.add(new JScrollPane(webMenuTree), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getRightPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getPropertiesPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        panel.add(getOperationPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getOperationPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder("Разрешенные операции"));
        panel.add(operationList, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getPropertiesPanel()
    {
        menuItemPropertyModel = new MenuItemPropertyModel();

        table = new BGUTable(menuItemPropertyModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double left click edits the selected row. The icon row opens the file picker, the
        // description row gets a multi-line editor, and any other row gets a single-line field.
        // Each dialog writes the new value into the map it is given.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                {
                    final Map<String, String> map = menuItemPropertyModel.getSelectedRow();
                    if(map != null)
                    {
                        if("icon".equals(map.get("title")))
                        {
                            new IconEditor("Выбор файла с изображением", map).open();
                        }
                        else
                        {
                            new PropertyTextEditor("Редактор свойства", map,
                                "description".equals(map.get("title"))).open();
                        }
                    }
                }
            }
        });

        // The same size is used for the minimum and the preferred size, so GridBagLayout keeps the
        // properties box at 400 by 250.
        final Dimension dimension = new Dimension(400, 250);

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setMinimumSize(dimension);
        panel.setPreferredSize(dimension);
        panel.setBorder(new BGTitleBorder("Свойства"));

        panel.add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Modules are searched first, then plugins, into one list. The checklist's data is replaced
     * even when nothing matches.
     */
    private void setOperationList(String name, String action)
    {
        final List<IdTitle> idTitles = new ArrayList<>();
        setOperationList(idTitles, actionOperations.optJSONArray("modules"), name, action);
        setOperationList(idTitles, actionOperations.optJSONArray("plugins"), name, action);
        operationList.setData(idTitles);
    }

    /**
     * Finds the first entry whose "name" equals name, then the first action in it whose "action"
     * equals action. Each operation becomes an IdTitle whose id is its index in the operations
     * array. For example, operations [{"title":"view"},{"title":"edit"}] give (0, view) and (1,
     * edit).
     */
    private void setOperationList(List<IdTitle> idTitles, JSONArray array, String name, String action)
    {
        // With no module or no action there is nothing to look up.
        if(name == null || action == null)
        {
            return;
        }

        final int len = array.length();
        for(int index = 0; index < len; index++)
        {
            final JSONObject moduleJson = array.getJSONObject(index);
            if(name.equals(moduleJson.optString("name")))
            {
                final JSONArray actions = moduleJson.optJSONArray("actions");
                final int alen = actions.length();
                for(int a = 0; a < alen; a++)
                {
                    final JSONObject actionJson = actions.getJSONObject(a);
                    if(action.equals(actionJson.optString("action")))
                    {
                        final JSONArray operations = actionJson.optJSONArray("operations");
                        final int olen = operations.length();
                        for(int o = 0; o < olen; o++)
                        {
                            final JSONObject operationJson = operations.getJSONObject(o);
                            idTitles.add(new IdTitle(o, operationJson.optString("title")));
                        }
                        return;
                    }
                }
                // The search ends at the first entry with a matching name, even if its actions
                // hold no match; later entries of the same array are not searched. The caller
                // still searches the other array.
                return;
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // A deleted node may be the one whose properties are shown, so the property table is
        // cleared.
        if("deleteData".equals(event.getPropertyName()))
            menuItemPropertyModel.setData(new ArrayList<>());

        // Equal old and new values mean no net change, so the list is unlocked and the buttons are
        // disabled. Differing values lock the list and enable Save, Reset and Cancel. This check
        // runs for both property names, "deleteData" included.
        boolean fl = event.getNewValue().equals(event.getOldValue());
        webMenuTable.setEnabled(fl);
        buttonPanel.setEnabled(!fl);
    }

    @Override
    protected void initActions()
    {
        // Refresh reloads the whole menu list from the service and unlocks the table.
        new BGActionRefresh(e -> {
            webMenuTable.setEnabled(true);
            menuListModel.setData(webMenuEditor.getWebService().webMenuList(true));
        });
        new BGActionNew(e -> {
            // A new WebMenuItem is passed in, and MenuEditor treats its id as the create case.
            new MenuEditor("Новое меню", new WebMenuItem()).open();
        });
        new BGActionEdit(e -> {
            showEditDialog(menuListModel, MenuEditor.class, "Редактор меню");
        });
        new BGActionDelete(e -> {
            final WebMenuItem rowData = menuListModel.getSelectedRow();
            // Deletion is allowed only when no contract uses the menu, that is when count is 0.
            // With no row selected, the refusal message is shown as well.
            if((rowData != null) && (rowData.getCount() == 0))
            {
                int answer = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                        "Вы уверены, что хотите\nудалить выделенное меню?", "Сообщение", JOptionPane.YES_NO_OPTION);
                if(answer == JOptionPane.YES_OPTION)
                {
                    webMenuEditor.getWebService().webMenuDataDelete(rowData.getId());
                    // Re-runs the refresh action, so the deleted row disappears from the list.
                    performAction("refresh");
                }
            }
            else
            {
                ClientUtils.showErrorMessageDialog("Удаление запрещено, так как\nменю используется в договорах!");
            }
        });
    }

    /**
     * The two columns are bound to the map keys "title" and "value".
     */
    class MenuItemPropertyModel
        extends BGTableModel<Map<String, String>>
    {
        public MenuItemPropertyModel()
        {
            super(MenuItemPropertyModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn("Название", 150, 150, 150, "title", true);
            addColumn("Значение", "value", false);
        }
    }

    class WebMenuListTableModel
        extends BGTableModel<WebMenuItem>
    {
        public WebMenuListTableModel()
        {
            super(WebMenuListTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            // The columns are id, the default-menu flag drawn as a radio button, the title, and
            // the number of contracts using the menu as an integer.
            addColumnId();
            addColumn("V", 30, 30, 30, "default", true, new RadioButtonTableCellRenderer());
            addColumn("Название", "title", false);
            addColumn("Договоров", 90, 90, 90, "count", false, DecimalTableCellRenderer.INTEGER());
        }
    }

    // форма создания и редактирования меню (название, признак меню по умолчанию)
    public class MenuEditor
        extends BGEditorDialog<WebMenuItem>
    {
        private BGTextField webMenuTitle = new BGTextField(30);
        private JCheckBox webMenuDefault = new JCheckBox("меню по умолчанию");
        /**
         * Copied from data in doDialogPanel. It is read in doApply both to set the id and to tell
         * creation from editing.
         */
        private int menuId = 0;

        public MenuEditor(String title, WebMenuItem data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            webMenuTitle.setText(data.getTitle());
            webMenuDefault.setSelected(data.isDefault());
            // The dialog keeps the edited menu's id. A new WebMenuItem is expected to have id 0,
            // which doApply treats as create.
            menuId = data.getId();

            panel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(webMenuTitle, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 5), 0, 0));
            panel.add(webMenuDefault, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // A title made only of whitespace is rejected, and the dialog's apply returns false.
            // In every other case doApply returns true, even when the service call below fails and
            // only an error dialog is shown.
            if(webMenuTitle.getText().trim().isBlank())
            {
                ClientUtils.showErrorMessageDialog("Введите название меню");
                return false;
            }
            else
            {
                // The id comes from the dialog's own field set in doDialogPanel.
                data.setId(menuId);
                data.setTitle(webMenuTitle.getText());
                data.setDefault(webMenuDefault.isSelected());

                try
                {
                    // The item returned by the service replaces data and is the one added to the
                    // list.
                    data = webMenuEditor.getWebService().webMenuInfoUpdate(data);
                    // For a new menu, the returned item is added and selected before the full list
                    // is reloaded. loadWebMenuTreeData then loads whichever row is selected after
                    // the reload.
                    if(menuId == 0)
                    {
                        menuListModel.addRow(data);
                        menuListModel.setSelectedRow(data);
                    }
                    menuListModel.setData(webMenuEditor.getWebService().webMenuList(true), true);
                    loadWebMenuTreeData();
                }
                catch(Exception ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
            return true;
        }
    }


    // редактор текстовых свойств пункта меню
    class PropertyTextEditor
        extends BGEditorDialog<Map<String, String>>
    {
        /**
         * Shows the attribute name. doDialogPanel disables it, so only the value can change.
         */
        private JTextField title = new JTextField(40);
        private JTextField value = new JTextField(40);
        /**
         * Chooses which widget holds the value: the multi-line description area or the single-line
         * value field.
         */
        private boolean isDescription = false;
        private JTextArea description = new JTextArea(5, 40);

        public PropertyTextEditor(String title, Map<String, String> data, boolean isDescription)
        {
            super(title, data);
            this.isDescription = isDescription;
        }

        @Override
        public void doDialogPanel()
        {
            title.setEnabled(false);
            description.setMargin(new Insets(3, 3, 3, 3));

            panel.add(new JLabel("Название"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            panel.add(new JLabel("Значение"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));

            if(isDescription)
            {
                panel.add(new JScrollPane(description), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            }
            else
            {
                panel.add(value, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            }

            title.setText(data.get("title"));
            if(isDescription)
                description.setText(data.get("value"));
            else
                value.setText(data.get("value"));
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // Only the value is written back; the name stays as it was.
            data.put("value", isDescription ? description.getText() : value.getText());

            final TreePath treePath = webMenuTree.getSelectionPath();
            if(treePath != null)
            {
                final Object selectedObject = treePath.getLastPathComponent();
                if(selectedObject instanceof DefaultMutableTreeNode)
                {
                    final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedObject;
                    final Element element = ((WebMenuUserObject) treeNode.getUserObject()).getElement();

                    // Every property row, not just the edited one, is written as an attribute.
                    // Icon and description rows added with empty values therefore become
                    // attributes whose value is an empty string.
                    for(Map<String, String> map : menuItemPropertyModel.getRows())
                        element.setAttribute(map.get("title"), map.get("value"));

                    ((DefaultTreeModel) webMenuTree.getModel()).reload(treeNode);
                    // Reloading the node refreshes its display. The "changeData" event reaches
                    // propertyChange through the listener registered in getTreePanel.
                    webMenuTree.fireDataChanged("changeData");
                }
            }
            return true;
        }
    }


    // редактор свойства icon
    class IconEditor
        extends BGEditorDialog<Map<String, String>>
    {
        /**
         * dirs holds the icon directories from the service, and files holds the files of the
         * selected directory. The path field holds the value that doApply saves, and iconCanvas
         * shows a preview.
         */
        private BGUList<KeyValue> dirs = new BGUList<>();
        private BGUList<KeyValue> files = new BGUList<>();
        private JTextField path = new JTextField(30);
        private JLabel iconCanvas = new JLabel();

        public IconEditor(String title, Map<String, String> data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            iconCanvas.setBackground(Color.WHITE);
            iconCanvas.setOpaque(true);
            // The field starts with the current value and can also be typed into directly, for
            // example with a URL.
            path.setText(data.get("value"));

            panel.add(getPathPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

            panel.add(getIconPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 0, 0), 0, 0));

            try
            {
                dirs.setData(webMenuEditor.getWebService().getIconDirs());
                // Each selection change in dirs reloads the file list for the newly selected
                // directory.
                dirs.addListSelectionListener(e -> setFilesList());
            }
            catch(BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

        private JPanel getPathPanel()
        {
            final JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Относительный путь или URL:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(path, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getIconPanel()
        {
            final JPanel panel = new JPanel(new GridBagLayout());

            panel.add(getDirsPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

            panel.add(getFilesPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

            panel.add(getPreviewPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getDirsPanel()
        {
            final Dimension dimension = new Dimension(200, 300);
            final JScrollPane scrollPane = new JScrollPane(dirs);
            scrollPane.setMinimumSize(dimension);
            scrollPane.setPreferredSize(dimension);
            // Single selection keeps exactly one directory for setFilesList to read.
            dirs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            final JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Каталог (webroot/img/*):"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 10, 0), 0, 0));

            return panel;
        }

        private JPanel getFilesPanel()
        {
            files.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The files list is twice as wide as the directory list and the same height.
            final Dimension dimension = new Dimension(400, 300);
            final JScrollPane scrollPane = new JScrollPane(files);
            scrollPane.setMinimumSize(dimension);
            scrollPane.setPreferredSize(dimension);

            final JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Файлы:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 10, 0), 0, 0));

            return panel;
        }

        private JPanel getPreviewPanel()
        {
            // The preview box is 300 by 300, the same size the downloaded image is scaled to
            // below.
            final Dimension dimension = new Dimension(300, 300);

            iconCanvas.setMinimumSize(dimension);
            iconCanvas.setPreferredSize(dimension);

            final JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Предпросмотр:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(iconCanvas, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 10, 0), 0, 0));

            return panel;
        }

        private void setFilesList()
        {
            // All old listeners are removed first. Each listener captures the directory that was
            // selected when it was made, so without this they would pile up, one per directory
            // change, and old ones would build paths from stale directories.
            Stream.of(files.getListSelectionListeners()).forEach(listener -> files.removeListSelectionListener(listener));
            try
            {
                final KeyValue keyValue = dirs.getSelectedValue();
                // With no directory selected, the file list becomes empty.
                files.setData((keyValue != null) ? webMenuEditor.getWebService().getIconFiles(keyValue.getKey()) : new ArrayList<>());
                files.addListSelectionListener((ListSelectionEvent e) -> {
                    final KeyValue selectItem = files.getSelectedValue();
                    if(selectItem != null)
                    {
                        // The path is directory value, a slash, then file value: directory "menu"
                        // and file "a.png" give "menu/a.png". It goes straight into the path
                        // field, so a selection alone changes what doApply saves.
                        final String fileName = keyValue.getValue() + "/" + selectItem.getValue();
                        path.setText(fileName);
                        // Values starting with "http" are treated as URLs and get no preview
                        // download.
                        if(!fileName.startsWith("http"))
                        {
                            try
                            {
                                // The slashes are replaced so the path can serve as a temp-file
                                // name prefix: "menu/a.png" gives a name starting with
                                // "menu_a.png".
                                final Path tmpPath = Files.createTempFile(fileName.replace('/', '_'), "");

                                final DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
                                final TransferData transferData = (dbInfo != null) ? dbInfo.getTransferData() : null;

                                // The file is requested under "kernel/0/downloadWebIconFile/"
                                // followed by the relative path.
                                transferData.downloadFile("kernel/0/downloadWebIconFile/" + fileName, 0, 0, tmpPath.toFile());

                                ImageIcon imageIcon = new ImageIcon(tmpPath.toString());
                                java.awt.Image image = imageIcon.getImage();
                                // Scaled to 300 by 300 to fill the preview box. The aspect ratio
                                // is not kept.
                                java.awt.Image newimg = image.getScaledInstance(300, 300, java.awt.Image.SCALE_SMOOTH);
                                imageIcon = new ImageIcon(newimg);

                                iconCanvas.setIcon(imageIcon);
                            }
                            catch(Exception ex)
                            {
                                ClientUtils.showErrorMessageDialog(ex);
                            }
                        }
                    }
                });
            }
            catch(BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // The saved value is the path field's text, whether it was picked from the lists or
            // typed in.
            data.put("value", path.getText());

            final TreePath treePath = webMenuTree.getSelectionPath();
            if(treePath != null)
            {
                final Object selectedObject = treePath.getLastPathComponent();
                if(selectedObject instanceof DefaultMutableTreeNode)
                {
                    final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedObject;
                    final Element element = ((WebMenuUserObject) treeNode.getUserObject()).getElement();

                    // As in PropertyTextEditor, all property rows are copied onto the element, and
                    // "changeData" then locks the menu list until Save, Reset or Cancel.
                    for(Map<String, String> map : menuItemPropertyModel.getRows())
                        element.setAttribute(map.get("title"), map.get("value"));

                    ((DefaultTreeModel) webMenuTree.getModel()).reload(treeNode);
                    webMenuTree.fireDataChanged("changeData");
                }
            }
            return true;
        }
    }


    static class DashboardWidget
    {

    }

    /**
     * Rebuilds the grid from a "r:c" key, passing 1 as the fallback for each part. All old cells
     * and their selection state are removed first. For key "2:3" six cells are made, labelled р1к1
     * to р2к3. Grid positions start at 0, while the labels and WidgetPanel coordinates start at 1.
     */
    private void setGridSize(String gridSize)
    {
        dashboardPanel.removeAll();

        final String[] rc = gridSize.split(":");
        final int row = Utils.parseInt(rc[0], 1);
        final int col = Utils.parseInt(rc[1], 1);

        for(int r = 0; r < row; r++)
        {
            for(int c = 0; c < col; c++)
            {
                final WidgetPanel panel = new WidgetPanel(r + 1, c + 1);
                panel.setOpaque(false);
                // An unselected cell has a dashed border with no color given. selectGridCell
                // switches between this border and the selected one.
                panel.setBorder(BorderFactory.createDashedBorder(null, 5.0f, 2.0f));
                panel.add(new JLabel("р" + (r + 1) + "к" + (c + 1)), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

                panel.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        // A left click toggles the cell's selection, and a right click opens the
                        // cell menu at the click point.
                        if (SwingUtilities.isLeftMouseButton(e))
                        { selectGridCell(panel); }

                        else if (SwingUtilities.isRightMouseButton(e))
                        { getPopupMenu(panel).show(panel, e.getX(), e.getY()); }
                    }
                });

                dashboardPanel.add(panel, new GridBagConstraints(c, r, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            }
        }

        dashboardPanel.getGraphics().setColor(Color.CYAN);
        dashboardPanel.getGraphics().drawRect(10, 10, 50, 50);

        // Children were removed and added, so the layout must be recomputed and the container
        // repainted; otherwise the old cells would stay on screen.
        dashboardPanel.revalidate();
        dashboardPanel.repaint();
    }

    /**
     * One dashboard cell, holding its row and column (starting at 1) and a selected flag. The flag
     * only records state; selectGridCell draws it by changing the border.
     */
    static class WidgetPanel
        extends JPanel
    {
        private final int row;
        private final int col;
        private boolean selected = false;

        public WidgetPanel(int row, int col)
        {
            super(new GridBagLayout());
            this.row = row;
            this.col = col;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public int getRow()
        {
            return row;
        }

        public int getCol()
        {
            return col;
        }
    }

    private void selectGridCell(WidgetPanel widgetPanel)
    {
        // The border is chosen from the state before the toggle: a selected cell goes back to the
        // plain dashed border, and an unselected one gets a yellow border with longer dashes. The
        // flag is flipped afterwards.
        if(widgetPanel.isSelected())
        { widgetPanel.setBorder(BorderFactory.createDashedBorder(null, 5.0f, 2.0f)); }

        else
        { widgetPanel.setBorder(BorderFactory.createDashedBorder(Color.YELLOW, 15.0f, 5.0f)); }

        widgetPanel.setSelected(!widgetPanel.isSelected());
    }

    private JPopupMenu getPopupMenu(WidgetPanel widgetPanel)
    {
        // A new popup is built on every right click, holding one submenu. The widgetPanel argument
        // is not read in the shown body.
        final JPopupMenu popupMenu = new JPopupMenu();
        final JMenu menu = new JMenu("Объединение ячеек");
        popupMenu.add(menu);

        return popupMenu;
    }
}
