/*
 * Edits a web-menu XML document as a Swing tree. setData parses the XML and wraps each element in
 * a WebMenuUserObject held by a tree node, so the nodes carry the attributes and the tree carries
 * the nesting. The popup menu from initPopupMenu adds or removes nodes next to the single selected
 * node. Every change calls fireDataChanged, which rebuilds XML from the tree, stores it in outData
 * and fires a property change with inData as the old value. setData must run before any edit, and
 * initPopupMenu must run before the popup is opened.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Autoscroll lets the tree scroll while something is dragged near its visible edges during drag
 * and drop.
 */
public class WebMenuTree
    extends JTree
    implements Autoscroll
{
    /**
     * Width in pixels of the edge band, used both for the autoscroll insets and to decide which
     * way autoscroll moves.
     */
    private int margin = 12;

    /**
     * XML last given to setData; reset rebuilds from it, and it is the old value of every property
     * change event.
     */
    private String inData = null;
    /**
     * Latest XML serialized from the tree, which is what getData returns.
     */
    private String outData = null;

    private JPopupMenu popupMenu = null;
    /**
     * Maps keys of the form moduleName_moduleId_action to popup items; filled by buildPopupMenu
     * and read by the add handlers.
     */
    Map<String, WebMenuModuleItem>webMenuItemMap = null;

    public WebMenuTree()
    {
        setBorder( BorderFactory.createEmptyBorder(3, 3, 3, 3) );

        setRootVisible( true );
        setShowsRootHandles( true );

        // Single selection is required because every add and delete action works on the one path
        // from getSelectionPath.
        getSelectionModel().setSelectionMode( DefaultTreeSelectionModel.SINGLE_TREE_SELECTION );

        setDragEnabled( true );
        // Allows a drop both onto a node and between nodes; WebMenuTransferHandler does the actual
        // transfer.
        setDropMode( DropMode.ON_OR_INSERT );
        setTransferHandler( new WebMenuTransferHandler() );

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a right click opens the popup, and only when it lands inside the bounds of
                // the row already selected; the menu appears one pixel below that row.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    TreePath treePath = getSelectionPath();
                    if (treePath != null) {
                        Point p = e.getPoint();
                        Rectangle b = getPathBounds(treePath);
                        if (b.contains(p)) {
                            popupMenu.show( e.getComponent(), p.x, b.y + b.height + 1);
                        }
                    }
                }
            }
        });
    }

    public void reset()
    {
        // Throws away all edits: setData rebuilds the tree from inData and also sets outData back
        // to it.
        setData( inData );
    }

    // построить дерево по xml
    public void setData( String doc )
    {
        this.outData = doc; // а потом пробросить наружу.
        this.inData = doc;  // 1. запомнить входные данные (для обратной проброски при нажатии на кнопку отмены)
                            // 2. не парсить каждый раз обратно в дерево, когда нужно схлопнуть данные дерева

        Document webMenuItemDoc = null;
        // Null or blank input gives a new empty document, so the tree always gets a root.
        if( !Utils.isBlankString( doc ) )
        {
            webMenuItemDoc = XMLUtils.parseDocument( new InputSource( new StringReader( doc ) ) );
        }
        else
        {
            webMenuItemDoc = XMLUtils.newDocument();
        }

        Element rootElement = webMenuItemDoc.getDocumentElement();
        // A document with no root element gets a "group" root; for example, setData("") shows a
        // tree with only this titled root group.
        if( rootElement == null )
        {
            rootElement = webMenuItemDoc.createElement( "group" );
            webMenuItemDoc.appendChild( rootElement );
            rootElement.setAttribute( "title", "Корневой элемент" );
        }

        // The tree nodes keep references to the parsed elements themselves, so editing a node's
        // attributes changes that element.
        DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode( new WebMenuUserObject( rootElement ) );
        DefaultTreeModel model = new DefaultTreeModel( rootTreeNode );

        // Child nodes are added to the model before setModel, so the view receives the finished
        // tree.
        buildTreeNodes( model, rootElement, rootTreeNode );

        setModel( model );

        // открыть все ветки дерева
        for( DefaultMutableTreeNode node = rootTreeNode.getNextNode(); node != null; node = node.getNextNode() )
        {
            // getNextNode walks the tree depth first, so every node below the root is expanded.
            expandPath( new TreePath( node.getPath() ) );
        }
    }

    /**
     * Turns each child element, whatever its name, into a child node in document order, then
     * recurses into it. The running index keeps siblings in the same order as in the XML.
     */
    private void buildTreeNodes( DefaultTreeModel model, Element parentElement, DefaultMutableTreeNode parentTreeNode )
    {
        int index = 0;
        for( Element element : XMLUtils.selectElements( parentElement, "*" ) )
        {
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode( new WebMenuUserObject( element ) );
            model.insertNodeInto( treeNode, parentTreeNode, index++ );

            buildTreeNodes( model, element, treeNode );
        }
    }

    /**
     * Builds a new popup and a new key map each time it is called, replacing the old ones. Each
     * menu item's action command carries the key that the shared listeners use to find the item to
     * add.
     */
    public void initPopupMenu(WebMenuModuleItem[] kernelItems, WebMenuModuleItem[] moduleItems, WebMenuModuleItem[] pluginItems)
    {
        popupMenu = new JPopupMenu();
        webMenuItemMap = new HashMap<>();
        ActionListener actionListener = (ActionEvent e) -> {
            addMenuItem(e.getActionCommand());
        };

        ActionListener addAllActionListener = (ActionEvent e) -> {
            addAllMenuItem(e.getActionCommand());
        };

        JMenu addMenu = new JMenu("Добавить");
        {
            // Kernel items go straight into their group submenu (last argument true); module and
            // plugin items each get one submenu per module title.
            buildPopupMenu(addMenu, kernelItems, "Элементы меню (ядро)",actionListener, addAllActionListener, true);
            buildPopupMenu(addMenu, moduleItems, "Элементы меню (модули)",actionListener, addAllActionListener, false);
            buildPopupMenu(addMenu, pluginItems, "Элементы меню (плагины)",actionListener, addAllActionListener, false);

            JMenuItem groupMenuItem = new JMenuItem("Элемент меню - Группа");
            groupMenuItem.addActionListener((ActionEvent) -> {
                addGroupMenuItem();
            });
            addMenu.add( groupMenuItem );

            JMenuItem linkMenuItem = new JMenuItem("Элемент меню - Ссылка (URL)");
            linkMenuItem.addActionListener((ActionEvent) -> {
                addLinkMenuItem();
            });
            addMenu.add( linkMenuItem );

            JMenuItem assistantMasterMenuItem = new JMenuItem("Элемент меню - Помощник (мастер)");
            assistantMasterMenuItem.addActionListener((ActionEvent) -> {
                addAssistantMasterMenuItem();
            });
            addMenu.add( assistantMasterMenuItem );
        }
        popupMenu.add( addMenu );

        JMenuItem dropMenuItem = new JMenuItem("Удалить");
        dropMenuItem.addActionListener((ActionEvent) -> {
            // Only a leaf that is not the root can be removed. The "deleteData" event fires
            // whenever a selection exists, even when the removal was refused.
            TreePath treePath = getSelectionPath();
            if( treePath != null )
            {
                Object selectedObject = treePath.getLastPathComponent();
                if( selectedObject instanceof DefaultMutableTreeNode )
                {
                    DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)selectedObject;
                    if (menuItemTreeNode.isRoot())
                    {
                        ClientUtils.showErrorMessageDialog("Корневой элемент удалить нельзя.");
                    } else
                    if (!menuItemTreeNode.isLeaf())
                    {
                        ClientUtils.showErrorMessageDialog("Удалить нельзя, т.к. узел содержит дочерние узлы, удалите сначала их.");
                    } else
                    {
                        DefaultTreeModel defaultTreeModel = (DefaultTreeModel) getModel();
                        defaultTreeModel.removeNodeFromParent(menuItemTreeNode);
                    }
                }
                fireDataChanged( "deleteData" );
            }
        });
        popupMenu.add(dropMenuItem);
    }

    /**
     * Groups items by module title. The first item of a title creates its menu with a separator
     * and an "add all" entry at the end; later items go above these. When itemsInGroupPopupMenu is
     * true, every title shares the group menu, so each new title adds another separator and "add
     * all" entry to that one menu.
     */
    private void buildPopupMenu(JMenu parentMenu, WebMenuModuleItem[] items, String menuItemTitle, ActionListener listener, ActionListener allListener, boolean itemsInGroupPopupMenu)
    {
        // модули
        Map<String, JMenu> popups = new HashMap<>();

        // группа модулей
        JMenu groupPopupMenu = new JMenu(menuItemTitle);

        for (WebMenuModuleItem item : items)
        {
            String moduleTitle = item.getModuleTitle();

            JMenu menu = popups.get(moduleTitle);
            if (menu == null)
            {
                menu = itemsInGroupPopupMenu ? groupPopupMenu : new JMenu(moduleTitle);

                menu.addSeparator();

                JMenuItem addAllJMenuItem = new JMenuItem("Добавить все элементы");
                // The "add all" command is moduleName_moduleId; addAllMenuItem adds every map key
                // that begins with this string followed by "_".
                addAllJMenuItem.setActionCommand(item.getModuleName() + "_" + item.getModuleId());
                addAllJMenuItem.addActionListener(allListener);
                menu.add(addAllJMenuItem);

                if (!itemsInGroupPopupMenu)
                    groupPopupMenu.add(menu);

                popups.put(moduleTitle, menu);
            }

            // For example, moduleName "m", moduleId 3 and action "a" give the key "m_3_a"; items
            // with equal keys replace each other in the map.
            String key = item.getModuleName() + "_" + item.getModuleId() + "_" + item.getAction();
            JMenuItem menuItem = new JMenuItem(item.getTitle());
            menuItem.setActionCommand(key);
            menuItem.addActionListener(listener);
            // вставить перед разделителем и пунктом "Добавить все элементы"
            menu.insert(menuItem, menu.getItemCount()-2);
            webMenuItemMap.put(key, item);
        }
        parentMenu.add(groupPopupMenu);
    }

    /**
     * Builds an "item" element from the map entry behind the action command. A selected "item"
     * gets the new node as its next sibling; any other selected node (a group) gets it as its
     * first child. The element belongs to a new scratch document, which is harmless because
     * fireDataChanged imports each element into a new document.
     */
    private void addMenuItem(String key)
    {
        TreePath treePath = getSelectionPath();
        if( treePath != null )
        {
            Object selectedObject = treePath.getLastPathComponent();
            if( selectedObject instanceof DefaultMutableTreeNode )
            {
                WebMenuModuleItem webMenuModuleItem = webMenuItemMap.get(key);

                Element itemElement = XMLUtils.newDocument().createElement("item");
                itemElement.setAttribute("title", webMenuModuleItem.getTitle());
                itemElement.setAttribute("action", webMenuModuleItem.getAction());
                itemElement.setAttribute("moduleName", webMenuModuleItem.getModuleName());
                itemElement.setAttribute("moduleTitle", webMenuModuleItem.getModuleTitle());
                itemElement.setAttribute("moduleId", String.valueOf(webMenuModuleItem.getModuleId()));
                // An empty cssClass falls back to moduleName followed by moduleId, for example "m"
                // and 3 give "m3".
                itemElement.setAttribute("cssClass",
                        Utils.isEmptyString(webMenuModuleItem.getCssClass())?webMenuModuleItem.getModuleName()+webMenuModuleItem.getModuleId():webMenuModuleItem.getCssClass());
                itemElement.setAttribute("icon", webMenuModuleItem.getIcon());
                DefaultMutableTreeNode newMenuItemTreeNode = new DefaultMutableTreeNode( new WebMenuUserObject( itemElement ) );

                DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)selectedObject;
                Object userObject = menuItemTreeNode.getUserObject();
                if( userObject instanceof WebMenuUserObject )
                {
                    DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
                    if (((WebMenuUserObject) userObject).getElement().getNodeName().equals("item")) {
                        defaultTreeModel.insertNodeInto(newMenuItemTreeNode, (DefaultMutableTreeNode) menuItemTreeNode.getParent(), menuItemTreeNode.getParent().getIndex(menuItemTreeNode) + 1 );
                    } else {
                        defaultTreeModel.insertNodeInto(newMenuItemTreeNode, menuItemTreeNode, 0 );
                    }
                    // Expands and scrolls to the selected node rather than to the new one, so a
                    // group being filled opens to show its new first child.
                    expandPath(new TreePath( menuItemTreeNode.getPath() ) );
                    scrollPathToVisible(new TreePath( menuItemTreeNode.getPath() ) );
                }
            }
            fireDataChanged( "changeData" );
        }
    }

    /**
     * Adds every item of one module. The keys come from a HashMap, so their order is not defined,
     * and each item goes to the same position. Each new node therefore lands before the ones added
     * before it. Only the title, action and module name, title and id attributes are set here.
     */
    private void addAllMenuItem(String str)
    {
        TreePath treePath = getSelectionPath();
        if( treePath != null )
        {
            Object selectedObject = treePath.getLastPathComponent();
            if (selectedObject instanceof DefaultMutableTreeNode )
            {
                for (String key : webMenuItemMap.keySet()) {
                    // The trailing "_" keeps "m_3" from matching keys of module id 30, such as
                    // "m_30_a".
                    if (key.startsWith(str + "_")) {

                        WebMenuModuleItem webMenuModuleItem = webMenuItemMap.get(key);

                        Element itemElement = XMLUtils.newDocument().createElement("item");
                        itemElement.setAttribute("title", webMenuModuleItem.getTitle());
                        itemElement.setAttribute("action", webMenuModuleItem.getAction());
                        itemElement.setAttribute("moduleName", webMenuModuleItem.getModuleName());
                        itemElement.setAttribute("moduleTitle", webMenuModuleItem.getModuleTitle());
                        itemElement.setAttribute("moduleId", String.valueOf(webMenuModuleItem.getModuleId()));
                        DefaultMutableTreeNode newMenuItemTreeNode = new DefaultMutableTreeNode( new WebMenuUserObject( itemElement ) );

                        DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode) selectedObject;
                        Object userObject = menuItemTreeNode.getUserObject();
                        if( userObject instanceof WebMenuUserObject )
                        {
                            DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
                            if (((WebMenuUserObject) userObject).getElement().getNodeName().equals("item")) {
                                defaultTreeModel.insertNodeInto(newMenuItemTreeNode, (DefaultMutableTreeNode) menuItemTreeNode.getParent(), menuItemTreeNode.getParent().getIndex(menuItemTreeNode) + 1 );
                            } else {
                                defaultTreeModel.insertNodeInto(newMenuItemTreeNode, menuItemTreeNode, 0 );
                            }
                            expandPath(new TreePath( menuItemTreeNode.getPath() ) );
                            scrollPathToVisible(new TreePath( menuItemTreeNode.getPath() ) );
                        }
                    }
                }
            }
            fireDataChanged( "changeData" );
        }
    }

    /**
     * Places a ready-made element with the same sibling-or-first-child rule; used by the link and
     * assistant actions.
     */
    private void addMenuItem(Element itemElement)
    {
        TreePath treePath = getSelectionPath();
        if( treePath != null )
        {
            Object selectedObject = treePath.getLastPathComponent();
            if( selectedObject instanceof DefaultMutableTreeNode )
            {
                DefaultMutableTreeNode newMenuItemTreeNode = new DefaultMutableTreeNode( new WebMenuUserObject( itemElement ) );

                DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)selectedObject;
                Object userObject = menuItemTreeNode.getUserObject();
                DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
                if( userObject instanceof WebMenuUserObject )
                {
                    if (((WebMenuUserObject) userObject).getElement().getNodeName().equals("item")) {
                        defaultTreeModel.insertNodeInto(newMenuItemTreeNode, (DefaultMutableTreeNode) menuItemTreeNode.getParent(), menuItemTreeNode.getParent().getIndex(menuItemTreeNode) + 1 );
                    } else {
                        defaultTreeModel.insertNodeInto(newMenuItemTreeNode, menuItemTreeNode, 0 );
                    }
                    expandPath(new TreePath( menuItemTreeNode.getPath() ) );
                    scrollPathToVisible(new TreePath( menuItemTreeNode.getPath() ) );
                }
            }
            fireDataChanged( "changeData" );
        }
    }

    /**
     * Добавить меню по мастеру
     */
    private void addAssistantMasterMenuItem()
    {
        // A fixed template whose attributes the user edits later; the "type" attribute marks the
        // kind of entry.
        Element itemElement = XMLUtils.newDocument().createElement("item");
        itemElement.setAttribute("title","Помощник (мастер)");
        itemElement.setAttribute("type","assistantMaster");
        itemElement.setAttribute("assistantMasterId","0");
        itemElement.setAttribute("moduleName","ru.seltevo.bgbilling.plugins.assistant");
        addMenuItem(itemElement);
    }

    /**
     * Добавить ссылка на URL
     */
    private void addLinkMenuItem()
    {
        // A link template with an empty url that the user fills in later.
        Element itemElement = XMLUtils.newDocument().createElement("item");
        itemElement.setAttribute("title","Ссылка");
        itemElement.setAttribute("type","link");
        itemElement.setAttribute("url","");
        addMenuItem(itemElement);
    }

    /**
     * Adds a "group" element with the same placement rule and then gives it a unique key. setKey
     * runs after the insert, and the new group has no key yet, so the search is not thrown off by
     * it.
     */
    private void addGroupMenuItem()
    {
        TreePath treePath = getSelectionPath();
        if( treePath != null )
        {
            Object selectedObject = treePath.getLastPathComponent();
            if( selectedObject instanceof DefaultMutableTreeNode )
            {
                Element itemElement = XMLUtils.newDocument().createElement("group");
                itemElement.setAttribute("title", "Новая группа");
                DefaultMutableTreeNode newMenuItemTreeNode = new DefaultMutableTreeNode( new WebMenuUserObject( itemElement ) );

                DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)selectedObject;
                Object userObject = menuItemTreeNode.getUserObject();
                DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
                if( userObject instanceof WebMenuUserObject )
                {
                    if (((WebMenuUserObject) userObject).getElement().getNodeName().equals("item")) {
                        defaultTreeModel.insertNodeInto(newMenuItemTreeNode, (DefaultMutableTreeNode) menuItemTreeNode.getParent(), menuItemTreeNode.getParent().getIndex(menuItemTreeNode) + 1 );
                    } else {
                        defaultTreeModel.insertNodeInto(newMenuItemTreeNode, menuItemTreeNode, 0 );
                    }
                    expandPath(new TreePath( menuItemTreeNode.getPath() ) );
                    scrollPathToVisible(new TreePath( menuItemTreeNode.getPath() ) );
                }
                // setKey fires its own "changeData", so adding a group fires two events.
                setKey(itemElement);
            }
            fireDataChanged( "changeData" );
        }
    }

    // установить для группы key, уникальный для всей структуры
    public void setKey(Element itemElement) {
        DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
        int k=0;
        while (true) {
            // найти для groupN уникальный код
            k++;
            Object root = defaultTreeModel.getRoot();
            if (!containsGroupKey(defaultTreeModel, root, "group"+k)) {
                break;
            }
        }
        itemElement.setAttribute("key", "group"+k );
        fireDataChanged( "changeData" );
    }

    // проверить наличие в дереве key
    private boolean containsGroupKey(DefaultTreeModel defaultTreeModel, Object parent1, String key) {
        for (int i = 0; i < defaultTreeModel.getChildCount(parent1); i++) {
            DefaultMutableTreeNode menuItemTreeNode=(DefaultMutableTreeNode)defaultTreeModel.getChild(parent1, i);
            Object userObject = menuItemTreeNode.getUserObject();
            if( userObject instanceof WebMenuUserObject )
            {
                WebMenuUserObject webMenuUserObject = (WebMenuUserObject) userObject;
                if (webMenuUserObject.getElement().getNodeName().equals("group")) {
                    if (key.equals(webMenuUserObject.getElement().getAttribute("key"))) {
                        return true;
                    } else {
                        if (containsGroupKey(defaultTreeModel, menuItemTreeNode, key)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.dnd.Autoscroll#getAutoscrollInsets()
     */
    @Override
    public Insets getAutoscrollInsets()
    {
        // outer is the tree's bounds in its parent's coordinates and inner is the parent's own
        // bounds. Their difference places each inset at an edge of the visible area, widened by
        // margin.
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();

        return new Insets(inner.y - outer.y + margin, inner.x - outer.x + margin, outer.height - inner.height - inner.y + outer.y + margin, outer.width - inner.width - inner.x + outer.x + margin);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.dnd.Autoscroll#autoscroll(java.awt.Point)
     */
    @Override
    public void autoscroll(Point p)
    {
        // Moves one row up when the pointer is within margin of the visible top, otherwise one row
        // down, clamped to the first and last rows. getRowForLocation gives -1 over empty space,
        // which still gives row 0 in both branches. For example, with outer.y -100 and p.y 105, 5
        // is at most 12, so the view scrolls up one row.
        int realrow = getRowForLocation(p.x, p.y);

        Rectangle outer = getBounds();
        realrow = (p.y + outer.y <= margin) ? (realrow < 1) ? 0 : realrow - 1
                : realrow < (getRowCount() - 1) ? realrow + 1 : realrow;
        scrollRowToVisible(realrow);
    }

    // проброска данных во вне
    public void fireDataChanged( String propertyName )
    {
        // отсюда пробрасываем xml на внешний обработчик:
        // 1. пробежать по всем узлам дерева, начиная с корня
        // 2. собрать из их элементов соответствующий xml
        // 3. получившуюся строку отправить наружу через firePropertyChange

        Document doc = XMLUtils.newDocument();

        // Assumes setData has installed a DefaultTreeModel whose root holds a WebMenuUserObject.
        DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
        DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode)defaultTreeModel.getRoot();

        // The import is shallow (false): only the element and its attributes are copied, not its
        // children. The nesting therefore comes from the tree alone, so moved or removed nodes are
        // not duplicated by their old child elements.
        Node rootNode = doc.importNode( ((WebMenuUserObject)rootTreeNode.getUserObject()).getElement(), false );
        doc.appendChild( rootNode );

        appendTreeNodes( rootNode, rootTreeNode );

        BGRuntimeException.mask( () -> outData = XMLUtils.serializeToString( doc.getDocumentElement(), false ) );

        // Component.firePropertyChange sends nothing when the old and new values are equal, so
        // listeners get no event when the rebuilt XML is the same text as inData.
        firePropertyChange( propertyName, inData, outData );
    }

    private void appendTreeNodes( Node parentNode, DefaultMutableTreeNode parentTreeNode )
    {
        // Copies child nodes in tree order and recurses, turning each tree level into one level of
        // XML nesting.
        for( int index = 0; index < parentTreeNode.getChildCount(); index++ )
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)parentTreeNode.getChildAt( index );

            Node node = parentNode.getOwnerDocument().importNode( ((WebMenuUserObject)treeNode.getUserObject()).getElement(), false );
            parentNode.appendChild( node );

            appendTreeNodes( node, treeNode );
        }
    }

    /**
     * Holds the most recent fireDataChanged result, or the setData input if nothing has been
     * edited since.
     */
    public String getData()
    {
        return outData;
    }
}
