/*
 * Abstract panel that shows a tree of resource categories loaded from the server and lets the user
 * add, edit or delete them. A subclass's init() runs before the layout is built and has to set
 * actionPrefix, which names the server actions ("Table" and "Delete" are appended), and
 * editorPanel. setData reloads the tree and keeps the current selection. editItem and newItem fill
 * and show the editor, and hiding the editor triggers another reload. editMode decides whether a
 * comment column is shown.
 */
package seltevo.billing.module.admin.resource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.table.tree.DefaultTreeTableModel;
import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.client.common.table.tree.TreeNode;
import ru.seltevo.bgbilling.client.common.table.tree.TreeTableModel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Абстрактный класс панели дерева категорий ресурсов.
 */
public abstract class ResourceCategoriesTreePanel extends BGPanel
{
	//внутренний идентификатор (action) модуля
	protected String actionPrefix;
    
	//идентификатор выбранной в дереве категории
    protected String currentId;

    //модель дерева категорий
    private DefaultTreeTableModel<DataTreeNode> model;

    //дерево категорий
    private JTreeTable dataTree;

    //Панель редакторирования категорий
    protected CategoryEditor editorPanel;

    //включен ли режим редактирования
    protected boolean editMode;
    
    //----------------------------------------------------------------------------

    /**
     * Внутренний класс, представляющий собой узел в дереве данных
     */
    private static class DataTreeNode extends TreeNode<DataTreeNode>
    {
        /**
         * The icons are static, so every node shares one instance of each.
         */
        protected final static Icon folderIcon = ClientUtils.getIcon("node.png");
        protected final static Icon leafIcon = ClientUtils.getIcon("leaf.png");

        private String title;
        private String comment;

        /**
         * Column 0 is the title and column 1 the comment; any other column yields null.
         */
        public Object getValueAt(int column)
        {
            switch (column)
            {
                case 0:
                    return title;
                case 1:
                    return comment;
            }
            return null;
        }

        @Override
        public Icon getIcon()
        {
            // The icon depends only on current children, so an empty category is drawn as a leaf.
            if (getChildCount() <= 0)
                return leafIcon;
            else
                return folderIcon;
        }
    }

    //----------------------------------------------------------------------------
    //конструктор
    public ResourceCategoriesTreePanel(boolean editMode)
    {
    	// editMode is set before init and jbInit because jbInit picks the column set from it; init
    	// has to assign editorPanel, since jbInit adds it and calls setVisible on it.
    	this.editMode = editMode;
    	init();
    	jbInit();
    }
    //инициализация переменных
    protected abstract void init();
    
    //расположение компонентов
    private void jbInit() 
    {
    	//корневой узел
        DataTreeNode root = new DataTreeNode();
        root.title = "Все категории";

        //парсер для получения узла дерева ресурсов на основе xml-узла
        DefaultTreeTableModel.GetTreeNodeFromElement<DataTreeNode> parser = new DefaultTreeTableModel.GetTreeNodeFromElement<DataTreeNode>()
        {
            public DataTreeNode getFromElement(Element el) 
            {
                DataTreeNode result = new DataTreeNode();
                // An id that is missing or not a number becomes -1.
                result.id = Utils.parseInt(el.getAttribute("id"), -1);
                result.title = el.getAttribute("title");
                result.comment = el.getAttribute("comment");
                result.loaded = true;
                return result;
            }
        };

        //модель дерева
        if(editMode)
        	model = new DefaultTreeTableModel<>(root,
                new String[]{
                    "Категория",
                    "Комментарий",
                },
                new Class[]{
                    TreeTableModel.class,
                    String.class
                },
                parser
            );
        else
        	model = new DefaultTreeTableModel<>(root,
                new String[]{
                    "Категория",
                },
                new Class[]{
                    TreeTableModel.class
                },
                parser
            );
        dataTree = new JTreeTable(model);

        //расположение компонентов
        setLayout(new GridBagLayout());
        add(new JScrollPane(dataTree), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(editorPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        editorPanel.setVisible(false);
        // Each time the editor is hidden, after saving or not, the tree is reloaded from the
        // server.
        editorPanel.addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent e)
            {
                setData();
            }
        });

        //выбор корневого узла
        dataTree.getTree().setSelectionPath(new TreePath(root));
        
        ClientUtils.addShowCodeListener(dataTree, model);
    }
    
    //----------------------------------------------------------------------------
    //инициализация для работы с сервером
    @Override
    public void init(String module, int mid)
    {
        super.init(module, mid);
        editorPanel.init(module, mid);
    }
    //загрузка дерева с сервера
    @Override
    public void setData()
    {
        // The selection is taken before the reload and set again afterwards, so the user stays on
        // the same category.
        DataTreeNode selectedNode = model.getSelectedNode();

        Request request = new Request();
        request.setModule(module);
        request.setAction(actionPrefix+"Table");
        // The module id is sent as the "mid" attribute, not through setModuleId as deleteItem
        // does.
        request.setAttribute("mid", getModuleId());

        Document doc = getDocument(request);
        // If the status check fails the tree is left as it was; the selection is still restored
        // below.
        if (ClientUtils.checkStatus(doc))
            setDocument(doc);

        if (selectedNode != null)
        {
            dataTree.getTree().setSelectionPath(new TreePath(selectedNode));
        }
    }

    @Override
    public void setDocument(Document doc)
    {
        // The check is repeated because setDocument is public and may be given a document
        // directly.
        if (ClientUtils.checkStatus(doc))
        {
            Node info = XMLUtils.selectNode(doc,"//data");
            // currentId is passed to the model load; this class never assigns it, so it keeps
            // whatever value a subclass sets.
            model.load(info, currentId, true);
            // After each load every category that has children is expanded.
            expandNode(dataTree.getTree(), model.getRoot());
        }
    }

    /**
     * Depth-first: each non-leaf child is expanded and then its own children are handled; a null
     * child list ends that branch.
     */
    private static void expandNode(JTree tree, TreeNode<?> start)
    {
        if (start.child != null)
            for (Iterator iterator = start.child.iterator(); iterator.hasNext();)
            {
                TreeNode<?> n = (TreeNode<?>) iterator.next();
                if (!n.isLeaf())
                {
                    TreePath tp = new TreePath(n.getPath());
                    tree.expandPath(tp);
                    expandNode(tree, n);
                }
            }
    }
    //редактирование выбранной категории
    @Override
    public void editItem()
    {
        DataTreeNode node = model.getSelectedNode();
        if (node == null)
        {
            ClientUtils.showErrorMessageDialog("Выберите категорию для редактирования");
            return;
        }
        // The editor gets the selected node's id and loads that category before it becomes
        // visible.
        editorPanel.setId(String.valueOf(node.id));
        editorPanel.setData();
        editorPanel.setVisible(true);
    }
    //создание новой категории
    @Override
    public void newItem()
    {
        DataTreeNode node = model.getSelectedNode();
        if (node == null)
        {
            ClientUtils.showErrorMessageDialog("Выберите родительскую категорию");
            return;
        }
        // Id "0" together with the selected node's id as parent prepares a new category under that
        // node.
        editorPanel.setId("0");
        editorPanel.setParentId(node.id);
        editorPanel.setData();
        editorPanel.setVisible(true);
    }
    //удаление выбранного элемента
    @Override
    public void deleteItem()
    {
        DataTreeNode node = model.getSelectedNode();
        // A node with id 0 is refused just as an empty selection is.
        if((node == null) || (0 == node.id))
        {
            ClientUtils.showErrorMessageDialog("Выберите строку для удаления");
            return;
        }
        // Only categories without children can be deleted, so a branch has to be emptied
        // bottom-up.
        if (node.getChildCount() > 0)
        {
        	ClientUtils.showErrorMessageDialog("Удаление невозможно");
        	return;
        }
        if (!ClientUtils.confirmDelete(node.title))
            return;
        Request request = new Request();
        request.setModule(module);
        request.setAction(actionPrefix+"Delete");
        request.setModuleId(getModuleId());
        request.setAttribute("id", String.valueOf(node.id));
        // The tree is reloaded only when the server reports success.
        if (ClientUtils.checkStatus(getDocument(request)))
        {
        	setData();
        }

    }
    //получить идентификатор выбранной категории
    public String getSelectedId()
    {
        // Returns null when nothing is selected, otherwise the node id as text (for example "-1"
        // for a node whose id could not be parsed).
        String result = null;
        DataTreeNode node = model.getSelectedNode();
        if (node != null)
            result = String.valueOf(node.id);
        return result;
    }
    //выбрать категорию с определенным id в дереве
    public void setSelectedId(int id)
    {
    	// The root is checked first and then the rest is searched; if no node matches, the current
    	// selection is kept.
    	DataTreeNode root = (DataTreeNode)model.getRoot();
    	DataTreeNode selectedNode = null;
    	if(root.id == id)
    		selectedNode = root;
    	else
    		selectedNode = getSelectedNode(root, id);
    	if (selectedNode != null)
        {
    		dataTree.getTree().setSelectionPath(new TreePath(model.getPathToRoot(selectedNode)));
        }
    }
    /**
     * Returns the first match in depth-first order. Example: root with child A (id 1), whose child
     * is B (id 2), looking for 2: A does not match, has children, so the search goes into A and
     * returns B.
     */
    private DataTreeNode getSelectedNode(DataTreeNode node, int id)
    {
    	//рекурсивный перебор дочерних узлов
    	int childs = node.getChildCount();
    	for(int i = 0; i < childs; i++)
    	{
    		if(node.getChild(i).id == id)
    			return node.getChild(i);
    		if(node.getChild(i).getChildCount() > 0)
    		{
    			DataTreeNode subnode = getSelectedNode(node.getChild(i), id);
    			if(subnode != null)
    				return subnode;
    		}
    	}
    	return null;
    }
    //получить дерево данных
    public JTreeTable getTree()
    {
    	return dataTree;
    }
}
