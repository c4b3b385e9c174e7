/*
 * Shows a menu configuration, held as XML text, as an editable Swing tree and turns the edited
 * tree back into XML. setData parses the text, builds one tree node per element with
 * buildTreeNodes and expands every node; each node keeps a reference to its parsed DOM element.
 * The popup built by initPopupMenu deletes leaf nodes or adds a new 'menu' folder. Each such edit
 * calls commitData, which copies the elements into a fresh document in tree order, stores the
 * string in outData and fires a property change against inData. initPopupMenu must run before a
 * right-click reaches the mouse listener, since popupMenu starts null.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUAction;

/**
 * Набор JTree для настройки меню 
 *
 */
public class UserMenuTree extends JTree implements Autoscroll
{
	// вставлено для поддержки drag and drop
	private int margin = 12;
	
    /**
     * Полученное первоначальное значение
     */
    private String inData = null;
    /**
     * Значение внесённые изменения
     */
    private String outData = null;
    /**
     * Всплывающее меню 
     * с дополнительными настройками/действиями
     */
    private JPopupMenu popupMenu = null;
    
    /**
     * Drag and drop goes through UserMenuTransferHandler with ON_OR_INSERT, so a node can be
     * dropped onto another node or between siblings. The mouse listener opens popupMenu only for a
     * right-click that lands inside the row bounds of the currently selected path.
     */
    public UserMenuTree() {
        setBorder( BorderFactory.createEmptyBorder(3,3,3,3) );
        
        setRootVisible( true );
        setShowsRootHandles(true);
        
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        // Добавление парамтеров для возможности куска пункта меню в дереве
        // чтобы вставить в нужное место
        setDragEnabled(true);
        setDropMode(DropMode.ON_OR_INSERT);
        setTransferHandler(new UserMenuTransferHandler());
        
        addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent event)
            {
                if (SwingUtilities.isRightMouseButton(event))
                {
                    TreePath treePath = getSelectionPath();
                    if (treePath != null)
                    {
                        Point p = event.getPoint();
                        Rectangle b = getPathBounds(treePath);
                        if (b.contains(p))
                        {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
                            UserMenuUserObject menuUserObject = (UserMenuUserObject) node.getUserObject();
                            Element element = menuUserObject.getElement();
                            // Adding a folder is allowed only under a 'menuBar' or 'menu' element,
                            // so the action's enabled state is set on each click from the selected
                            // element's name.
                            addFolder.setEnabled("menuBar".equals(element.getNodeName()) || "menu".equals(element.getNodeName()));
                            // The popup opens at the click's x but just below the selected row,
                            // one pixel under its bottom edge.
                            popupMenu.show(event.getComponent(), p.x, b.y+b.height+1);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Сброс данных в первоначальный вид
     */
    public void reset() {
        // Rebuilds the tree from inData, dropping unsaved edits and setting outData back to that
        // text; no property change is fired.
        setData(inData);
    }
    
    /**
     * Заполнение дерева из XML представления
     * @param data
     */
    public void setData(String data) {
        this.outData = data;
        this.inData = data;
        Document webMenuItemDoc = null;
        // A blank string gives a new document; when it has no document element, a titled 'group'
        // element is appended, so the tree always gets a root node.
        if( !Utils.isBlankString( data ) ) {
            webMenuItemDoc = XMLUtils.parseDocument( new InputSource( new StringReader( data ) ) );
        } else {
            webMenuItemDoc = XMLUtils.newDocument();
        }
        Element rootElement = webMenuItemDoc.getDocumentElement();
        if( rootElement == null ) {
            rootElement = webMenuItemDoc.createElement( "group" );
            webMenuItemDoc.appendChild( rootElement );
            rootElement.setAttribute( "title", "Корневой элемент" );
        }
        
        DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode(new UserMenuUserObject(rootElement));
        DefaultTreeModel model = new DefaultTreeModel( rootTreeNode );
        buildTreeNodes( model, rootElement, rootTreeNode );
        
        setModel( model );
        
        // getNextNode walks in preorder, so starting after the root, every descendant's path is
        // expanded and the whole tree opens.
        DefaultMutableTreeNode node = rootTreeNode.getNextNode();
        while (node != null)
        {
            expandPath(new TreePath(node.getPath()));
            node = node.getNextNode();
        }
    }
    
    /**
     * Вспомогательный метод для добавления узлов дерева
     * 
     * @param model
     * @param element
     * @param parentTreeNode
     */
    private void buildTreeNodes( DefaultTreeModel model, Element element, DefaultMutableTreeNode parentTreeNode ) {
        // Inserting at an increasing index keeps the child order that XMLUtils.selectElements
        // returns for '*', and the recursion mirrors the XML nesting depth-first.
        int index = 0;
        for( Element childElement : XMLUtils.selectElements( element, "*" ) ) {
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode( new UserMenuUserObject( childElement ) );
            model.insertNodeInto( treeNode, parentTreeNode, index++ );
            buildTreeNodes( model, childElement, treeNode );
        }
    }
    
    /**
     * Сохранение данных из дерева в XML представление
     * 
     * @param propertyName название поля для события об изменении
     */
    public void commitData( String propertyName ) {
        Document doc = XMLUtils.newDocument();
        DefaultTreeModel defaultTreeModel = (DefaultTreeModel)getModel();
        DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode)defaultTreeModel.getRoot();
        // importNode with deep set to false copies only the element and its attributes, so the
        // child structure comes solely from the tree order; moves and deletions in the tree
        // therefore reach the XML even though the old elements keep their old children.
        Node rootNode = doc.importNode( ((UserMenuUserObject)rootTreeNode.getUserObject()).getElement(), false );
        doc.appendChild( rootNode );
        appendChildNodes( rootNode, rootTreeNode );
        final Document fdoc = doc;
        BGRuntimeException.mask(()->{
            outData = XMLUtils.serializeToString( fdoc.getDocumentElement(), false );
        });
        // inData is never updated here, so the old value is always the loaded text;
        // Component.firePropertyChange sends nothing when both values are non-null and equal.
        firePropertyChange( propertyName, inData, outData );
    }
    
    /**
     * вспомогательный методя для сохранения данных в XML представлении
     * 
     * @param node родительский узле XML представления
     * @param parentTreeNode родительский узел в дереве
     */
    private void appendChildNodes( Node node, DefaultMutableTreeNode parentTreeNode ) {
        // Walks tree children in display order, copying each element shallowly into the target's
        // owner document and recursing, so the new document's nesting matches the tree's.
        for( int i = 0; i < parentTreeNode.getChildCount(); i++ ) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)parentTreeNode.getChildAt( i );
            Node destinationChildNode = node.getOwnerDocument().importNode( ((UserMenuUserObject)treeNode.getUserObject()).getElement(), false );
            node.appendChild( destinationChildNode );
            appendChildNodes( destinationChildNode, treeNode );
        }
    }
    
    /**
     * Формирование всплываюещго меню  
     * с дополнительным настройками/действиями
     */
    public void initPopupMenu(){
        popupMenu = new JPopupMenu();
        JMenuItem dropMenuItem = new JMenuItem("Удалить");
        dropMenuItem.addActionListener(e->{
            TreePath path = getSelectionPath();
            if( path != null ) {
                Object object = path.getLastPathComponent();
                if( object instanceof DefaultMutableTreeNode ) {
                    DefaultMutableTreeNode menuItemTreeNode = (DefaultMutableTreeNode)object;
                    // Only leaves other than the root can be removed; the two refusals show a
                    // message and leave the tree unchanged.
                    if( menuItemTreeNode.isRoot() ) {
                        ClientUtils.showErrorMessageDialog( "Корневой элемент удалить нельзя." );
                    } else if(!menuItemTreeNode.isLeaf()){
                        ClientUtils.showErrorMessageDialog( "Удалить нельзя, т.к. узел содержит дочерние узлы, удалите сначала их." );
                    } else {
                        ((DefaultTreeModel)getModel() ).removeNodeFromParent( menuItemTreeNode );
                    }
                }
                // commitData runs for every selected path, including the refused cases, under the
                // property name 'deleteData'.
                commitData( "deleteData" );
            }
        });
        // addFolder is the instance's field action, so its enabled state, set on each right-click,
        // shows in this menu.
        popupMenu.add(addFolder);
        popupMenu.add(dropMenuItem);
    }
    
    /*
     * вставлено для поддержки drag and drop
     */
    @Override
    public Insets getAutoscrollInsets()
    {
        // Each inset is the distance from the tree's edge to its visible part in the parent, plus
        // margin. Example: tree at y -100 with height 500, parent at y 0 with height 200: top = 0
        // + 100 + 12 = 112 and bottom = 500 - 200 - 0 - 100 + 12 = 212, that is, 12 pixels inside
        // the visible rows at each end.
        Rectangle outer = getBounds();
        
        Rectangle inner = getParent().getBounds();
        return new Insets(inner.y - outer.y + margin, 
                inner.x - outer.x + margin, 
                outer.height - inner.height - inner.y + outer.y + margin, 
                outer.width - inner.width - inner.x + outer.x + margin);
    }
    
    /*
     * вставлено для поддержки drag and drop
     */
    @Override
    public void autoscroll(Point p)
    {
        // getRowForLocation gives -1 over empty space.
        int realrow = getRowForLocation(p.x, p.y);
        Rectangle outer = getBounds();
        // p.y + outer.y is the point's distance from the visible top. Within margin, the view
        // scrolls one row up, clamped at row 0; elsewhere it scrolls one row down, clamped at the
        // last row. Example: outer.y -100 and p.y 105 give 5, which is at most 12, so a point on
        // row 4 scrolls to row 3. A row of -1 goes to row 0 in either branch when the tree has
        // rows.
        realrow = (p.y + outer.y <= margin ? realrow < 1 ? 0 : realrow - 1 : realrow < getRowCount() - 1 ? realrow + 1 : realrow);
        scrollRowToVisible(realrow);
    }
    
    /**
     * Returns the last committed XML text, or the setData input if nothing has been committed
     * since.
     */
    public String getData() {
        return outData;
    }

    /**
     * Action for the popup's add-folder item; it is created with the instance, before the
     * constructor body whose listener enables it.
     */
    BGUAction addFolder = new BGUAction("folder.add", "Добавить папку") {
        public void actionPerformed(ActionEvent e) {
            
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) UserMenuTree.this.getLastSelectedPathComponent();
            UserMenuUserObject menuUserObject = (UserMenuUserObject) node.getUserObject();
            Element element = menuUserObject.getElement();
            
            // Every new folder gets the same title and the id 'newFolder'.
            Element addElement = XMLUtils.createElement(element, "menu");
            addElement.setAttribute( "title", "Новая папка" );
            addElement.setAttribute( "id", "newFolder" );
            
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
            newNode.setUserObject(new UserMenuUserObject(addElement));
            DefaultTreeModel defaultTreeModel = (DefaultTreeModel) UserMenuTree.this.getModel();
            // Index 0 makes the folder the first child of the selected node; commitData then
            // rewrites outData to include it.
            defaultTreeModel.insertNodeInto(newNode, node, 0);
            commitData( "changeData" );
            
        }
    };

}
