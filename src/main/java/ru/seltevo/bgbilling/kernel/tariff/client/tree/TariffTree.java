/*
 * Builds a Swing panel that shows one tariff tree as a set of per-module subtrees loaded from the
 * billing server, with controls to search the tree and to create, delete or extend a module's
 * subtree. The constructor lays out only the control and search rows, and init(parent, id) must
 * run next: it picks the active connection, builds the root label and tree, loads every module
 * subtree and fills the combo boxes. Each server call goes through the shared TransferData as a
 * Request naming a module and an action, and the reply is read as an XML Document. Tree nodes call
 * back into the public node methods to create, update, move, cut, copy and paste nodes. The
 * instance also keeps a search cursor, a one-slot cut/copy buffer and an aggregated needFlush flag
 * that listeners receive as a property change.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;
import seltevo.billing.module.tariff.TariffTreeEditor;
import seltevo.billing.module.tariff.TariffTreeRenderer;
import seltevo.billing.module.tariff.directory.DirectoriesManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.TreesManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGSwingUtilites;

public class TariffTree
{
    public static final int TARIFF_MODE = 1;
    public static final int CONTRACT_MODE = 2;

    /**
     * Stays -1 until init runs; it is then sent as the "tree" or "tree_id" attribute of the
     * tree-level requests.
     */
    private int treeId = -1;

    /**
     * Shared client setup, passed to TreesManager when module configurations are looked up.
     */
    private ClientSetup _setup = ClientSetup.getInstance();

    /**
     * Connection of the active database, set in init, and every server request in this class goes
     * through it; it is null when no database is active.
     */
    private TransferData TD;

    private JScrollPane treeScroll;
    private JTree viewableTree;
    /**
     * Root of the displayed model; its user object is a JLabel with the tree reference, and its
     * direct children are the viewable nodes of the module root nodes.
     */
    private DefaultMutableTreeNode _viewableRootNode;
    /**
     * GridBag column with three rows: subtree controls at row 0, search at row 1, and the scrolled
     * tree at row 2.
     */
    private JPanel viewablePanel = new JPanel(new GridBagLayout());

    /**
     * Cursor of the depth-first search; the next match is looked for from here, and null means the
     * traversal has passed the last node.
     */
    private DefaultMutableTreeNode findContext;
    /**
     * Lower-cased query of the current search, compared against lower-cased node labels.
     */
    private String findText;

    private static final int CUT_MODE = 1;
    private static final int COPY_MODE = 2;
    /**
     * Cut/copy buffer: the mode, the mtree the node was taken from and the node itself; a paste is
     * accepted only into the same mtree.
     */
    private int bufferMode = CUT_MODE;
    private int bufferMtree = -1;
    private TariffTreeNode _bufferValue;

    /**
     * Module selector used by create, delete and extend; changing it reloads the parent-tree list.
     */
    private BGComboBox<ComboBoxItem> module_CB = new BGComboBox<ComboBoxItem>();
    /**
     * Trees that already have a subtree for the selected module, offered as parents when
     * extending; the current tree is removed from the list.
     */
    private BGComboBox<ComboBoxItem> parentTree_CB = new BGComboBox<ComboBoxItem>();

    /**
     * True while at least one module root reported unsaved changes at the last check; changes are
     * announced as the "needFlush" property.
     */
    private boolean needFlush;

    /**
     * Component handed to init, repainted once init has finished and returned by getParent.
     */
    protected Component parent;


    /**
     * Only the control and search rows are built here; the tree itself does not exist until init
     * is called.
     */
    public TariffTree()
    {
        initTopPanel();
    }

    /**
     * Recomputes the flag by asking each direct child of the root whether it needs a flush,
     * stopping at the first that does. An event is fired only when the result differs from the
     * stored value, e.g. stored false plus one module with pending edits fires false to true.
     */
    public void checkNeedFlush()
    {

        // Local result, kept apart from the field so the old value is still available for the
        // event.
        boolean needFlush = false;

        int count = _viewableRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            TreeNode node = _viewableRootNode.getChildAt(i);

            if (node instanceof DefaultMutableTreeNode)
            {
                Object o = ((DefaultMutableTreeNode)node).getUserObject();

                if (o instanceof FlushableRootTariffTreeNode)
                {
                    if (((FlushableRootTariffTreeNode)o).isNeedFlush())
                    {
                        needFlush = true;
                        break;
                    }
                }
            }
            else if (node instanceof FlushableRootTariffTreeNode)
            {
                if (((FlushableRootTariffTreeNode)node).isNeedFlush())
                {
                    needFlush = true;
                    break;
                }
            }
        }

        if (needFlush == this.needFlush)
            return;

        boolean oldValue = this.needFlush;
        this.needFlush = needFlush;
        pcs.firePropertyChange("needFlush", oldValue, needFlush);
    }

    /**
     * Flushes every module root that reports pending changes, then clears the flag. The event goes
     * from the old value to false, so listeners hear nothing when the flag was already false,
     * because PropertyChangeSupport skips equal boolean values.
     */
    public void flush()
    {
        int count = _viewableRootNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            TreeNode node = _viewableRootNode.getChildAt(i);

            if (node instanceof DefaultMutableTreeNode)
            {
                Object o = ((DefaultMutableTreeNode)node).getUserObject();

                if (o instanceof FlushableRootTariffTreeNode)
                {
                    if (((FlushableRootTariffTreeNode)o).isNeedFlush())
                        ((FlushableRootTariffTreeNode)o).flush();
                }
            }
            else if (node instanceof FlushableRootTariffTreeNode)
            {
                if (((FlushableRootTariffTreeNode)node).isNeedFlush())
                    ((FlushableRootTariffTreeNode)node).flush();
            }
        }

        boolean oldValue = needFlush;

        needFlush = false;
        pcs.firePropertyChange("needFlush", oldValue, false);
    }

    public boolean isNeedFlush()
    {
        return needFlush;
    }

    /**
     * Listeners registered here receive the "needFlush" changes fired by checkNeedFlush and flush.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Bordered wrapper of the tree scroll pane, kept so that a repeated init can remove it before
     * adding a new one.
     */
    private JComponent treeScrollPanel;

    public void addPropertyChangeListener( PropertyChangeListener listener )
    {
        pcs.addPropertyChangeListener( listener );
    }

    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        pcs.removePropertyChangeListener( listener );
    }

    /**
     * Order matters here: TD must be set before getTreeInfo because that call goes through it. The
     * view panel must exist before the listeners and module loading. The combos are filled last.
     * The root label is the tree's ref, with the parent tree's ref in brackets when the "parent"
     * attribute is above 0, e.g. ref "A" with parent ref "B" gives "A[B]".
     */
    public void init(Component parent, int id)
    {
        needFlush = false;
        this.parent = parent;

        treeId = id;

        DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
        TD = dbInfo != null ? dbInfo.getTransferData() : null;

        Element info = getTreeInfo(id);

        String ref = info.getAttribute("ref");
        // A missing or non-numeric parent attribute falls back to 0, so no parent reference is
        // appended.
        int parent_tree = Utils.parseInt(info.getAttribute("parent"), 0);

        if (parent_tree > 0)
        {
            Element parent_info = getTreeInfo(parent_tree);
            String parent_ref = parent_info.getAttribute("ref");

            ref = ref+"["+parent_ref+"]";
        }

        // A new root and JTree are made on every init, so listeners added by an earlier init stay
        // with the discarded tree.
        _viewableRootNode = new DefaultMutableTreeNode(new JLabel(ref));
        viewableTree = new JTree(_viewableRootNode);

        initViewPanel();
        initTreeAndListeners();
        initManagerCombos();

        parent.repaint();
    }

    /**
     * Sets the renderer and editor, loads the module subtrees, then adds the mouse, expansion and
     * key handlers.
     */
    private void initTreeAndListeners()
    {
        TariffTreeRenderer render = new TariffTreeRenderer();
        viewableTree.setCellRenderer(render);
        viewableTree.setCellEditor(new TariffTreeEditor());
        viewableTree.setEditable(true);

        loadModules();

        // The root is expanded after loading so the module roots are visible at once.
        viewableTree.expandPath(new TreePath(_viewableRootNode.getPath()));
        viewableTree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // A right click first selects the row under the pointer, and the menu is shown for
                // that selection. A click on empty space gives a null path, clears the selection,
                // and no menu appears.
                if (e.getButton() == MouseEvent.BUTTON3)
                {
                    viewableTree.setSelectionPath(viewableTree.getPathForLocation(e.getX(), e.getY()));
                    showRightClickMenu(e.getX(), e.getY());
                }
                else if (e.getClickCount() == 2)
                {
                    enterEdit(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Refreshes the view after a click, but not while a cell editor is active.
                if (!viewableTree.isEditing())
                    updateTree();
            }
        });

        viewableTree.addTreeExpansionListener(new TreeExpansionListener()
        {
            @Override
            public void treeCollapsed(TreeExpansionEvent e)
            {
            }

            @Override
            public void treeExpanded(TreeExpansionEvent e)
            {
                DefaultMutableTreeNode expandedNode = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
                if (expandedNode.getUserObject() instanceof TariffTreeNode)
                {
                    ((TariffTreeNode)expandedNode.getUserObject()).loadChilds();
                }
            }
        });

        viewableTree.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) > 0 && e.getKeyCode() == KeyEvent.VK_I)
                {
                    TariffTreeNode node = getSelectedNode();

                    if (node != null)
                    {
                        String message = "tree => "+treeId+"; mtree => "+node.getMTreeId()+"; node => "+node.getId();

                        JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), message);
                    }
                }
            }
        });
    }

    /**
     * On a repeated init the old wrapper is removed first. The new one goes into row 2 with both
     * weights 1, so it takes all remaining space.
     */
    private void initViewPanel()
    {
        if (treeScroll != null && treeScrollPanel != null)
        {
            viewablePanel.remove(treeScrollPanel);
        }

        viewableTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        treeScroll = new JScrollPane(viewableTree);

        treeScrollPanel = BGSwingUtilites.wrapBorder(treeScroll, "Дерево тарифа");

        viewablePanel.add(treeScrollPanel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private void initTopPanel()
    {
        JPanel treeControlPanel = new JPanel(new GridBagLayout());
        JPanel searchPanel = new JPanel(new GridBagLayout());

        BGSwingUtilites.wrapBorder(treeControlPanel, "Управление поддеревьями");
        BGSwingUtilites.wrapBorder(searchPanel, "Поиск по дереву тарифа");

        viewablePanel.add(treeControlPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        viewablePanel.add(searchPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));

        // This local text field has the same name as the findText field, so the listener below
        // reaches the query field as TariffTree.this.findText.
        JTextField findText = new BGTextField();

        JButton findButton = new JButton("Найти");
        findButton.setMargin(new Insets(2, 2, 2, 2));
        JButton findNext = new JButton("Найти следующее");
        findNext.setMargin(new Insets(2, 2, 2, 2));

        searchPanel.add(findText, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        searchPanel.add(findButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        searchPanel.add(findNext, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        // Starts a new search: it resets the cursor to the root, collapses every node and clears
        // the marks, stores the lower-cased query and moves to the first match. It is bound to
        // both the button and Enter in the text field.
        ActionListener findF = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                findContext = _viewableRootNode;
                resetFind(_viewableRootNode);
                TariffTree.this.findText = findText.getText().toLowerCase();
                findText();
                updateTree();
            }
        };
        findButton.addActionListener(findF);
        findText.addActionListener(findF);

        // Continues from the current cursor without resetting, so it finds nothing more once the
        // cursor is null, until a new search starts.
        findNext.addActionListener(e -> {
            findText();
            updateTree();
        });

        JButton createButton = new JButton();
        createButton.setToolTipText("Создать поддерево");
        createButton.setIcon(ClientUtils.getIcon("fugue/document.png"));
        createButton.setMargin(new Insets(2, 2, 2, 2));
        // Parent "0" asks the server for a fresh subtree with no parent tree.
        createButton.addActionListener(e -> createSubTree("0"));

        JButton deleteButton = new JButton();
        deleteButton.setToolTipText("Удалить поддерево");
        deleteButton.setIcon(ClientUtils.getIcon("cancel"));
        deleteButton.setMargin(new Insets(2, 2, 2, 2));
        deleteButton.addActionListener(e -> deleteSubTree());

        JButton extendButton = new JButton();
        extendButton.setToolTipText("Расширить поддерево");
        extendButton.setIcon(ClientUtils.getIcon("override"));
        extendButton.setMargin(new Insets(2, 2, 2, 2));
        // Extending needs a parent tree chosen in parentTree_CB; with none selected an error is
        // shown and no request is sent.
        extendButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String parentTree = ClientUtils.getIdFromComboBox(parentTree_CB);
                if (parentTree == null)
                {
                    ClientUtils.showErrorMessageDialog("Выберите тариф-предок!");
                }
                else
                {
                    createSubTree(parentTree);
                }
            }
        });

        treeControlPanel.add(module_CB, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        treeControlPanel.add(createButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        treeControlPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        treeControlPanel.add(parentTree_CB, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        treeControlPanel.add(extendButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        module_CB.addActionListener(e -> moduleChanged());
    }

    /**
     * Fills the module list from TariffModulesList, then calls moduleChanged once so the
     * parent-tree list matches the initial module selection.
     */
    private void initManagerCombos()
    {
        Request req;

        req = new Request();
        req.setModule("tariff");
        req.setAction("TariffModulesList");

        Document doc = sendRequestAndGetDoc(req);

        if (ClientUtils.checkStatus(doc))
            ClientUtils.buildComboBox(module_CB, XMLUtils.getElement(doc, "list"), "");

        moduleChanged();
    }

    /**
     * After confirmation and a non-blank module id, sends DeleteMtree for this tree and module,
     * then rebuilds all module subtrees without marking any of them as changed.
     */
    private void deleteSubTree()
    {
        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                "Удалить поддерево для выбранного модуля?", "Удаление поддерева",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        String moduleId = ClientUtils.getIdFromComboBox(module_CB);

        if (Utils.isBlankString(moduleId))
        {
            ClientUtils.showErrorMessageDialog("Не выбран модуль!");
            return;
        }

        Request request = new Request();
        request.setModule("tariff");
        request.setAction("DeleteMtree");
        request.setAttribute("tree", treeId);
        request.setModuleId(moduleId);

        ClientUtils.checkStatus(sendRequestAndGetDoc(request));

        loadModules(); // полное обновление
    }

    /**
     * "0" means create a new subtree, and any other value is the id of the tree to extend; each
     * case has its own confirmation. On success the tree is reloaded with this module's root
     * marked for flushing. The root is then expanded again because loadModules replaced its
     * children.
     */
    private void createSubTree(String parentTree)
    {
        if (parentTree.equals("0") && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                "Создать новое поддерево для выбранного модуля?", "Создание поддерева",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        if (!(parentTree.equals("0")) && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                "Расширить новое поддерево для выбранного модуля?", "Расширение поддерева",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        String moduleId = ClientUtils.getIdFromComboBox(module_CB);

        if (Utils.isBlankString(moduleId))
        {
            ClientUtils.showErrorMessageDialog("Не выбран модуль!");
            return;
        }

        Request request = new Request();
        request.setModule("tariff");
        request.setAction("CreateMtree");
        request.setAttribute("tree", treeId);
        request.setModuleId(moduleId);
        request.setAttribute("parent_tree", parentTree);

        Document doc = sendRequestAndGetDoc(request);

        if (ClientUtils.checkStatus(doc))
        {
            // перезагрузка с пометкой изменённого модуля как требующего сохранения
            loadModules(Utils.parseInt(moduleId, -1));
            viewableTree.expandPath(new TreePath(_viewableRootNode.getPath()));
        }
    }

    /**
     * Refills the parent-tree list with trees that have a subtree for the selected module and
     * removes this tree itself. With no module selected the list is left unchanged.
     */
    private void moduleChanged()
    {
        String moduleId = ClientUtils.getIdFromComboBox(module_CB);

        if (moduleId != null)
        {
            Request req = new Request();
            req.setModule("tariff");
            req.setAction("TreesWithModuleList");
            req.setModuleId(moduleId);

            Document doc = sendRequestAndGetDoc(req);

            if (ClientUtils.checkStatus(doc))
                ClientUtils.buildComboBox(parentTree_CB, XMLUtils.getElement(doc, "list"), "");

            ClientUtils.removeFromComboBox(parentTree_CB, String.valueOf(treeId));
        }
    }

    // шаг обхода в глубину; findContext становится null по окончании дерева
    private void nextFindContextNode()
    {
        // A node with children steps to its first child. A leaf climbs until a node with a next
        // sibling is found, e.g. with root → A(A1, A2), B the step from A2 goes up to A and on to
        // B.
        if (findContext.getChildCount() <= 0)
        {
            DefaultMutableTreeNode parent = findContext;

            while (parent != _viewableRootNode)
            {
                DefaultMutableTreeNode nextAfterParent = parent.getNextSibling();

                if (nextAfterParent != null)
                {
                    findContext = nextAfterParent;
                    break;
                }

                parent = (DefaultMutableTreeNode)parent.getParent();
            }

            // The loop reached the root without finding a sibling, so every node has been visited
            // and the cursor becomes null.
            if (parent == _viewableRootNode)
                findContext = null;

        }
        else
        {
            findContext = (DefaultMutableTreeNode)findContext.getFirstChild();
        }
    }

    /**
     * Advances the cursor until a TariffTreeNode whose JLabel text contains the query. That node
     * is marked, expanded and scrolled into view, and the cursor is moved past it so the next call
     * continues after it. Nodes passed without a match have their mark cleared.
     */
    private void findText()
    {
        boolean cont = true;

        while (cont)
        {
            if (findContext == null)
                break;

            Object userObj = findContext.getUserObject();

            if (!(userObj instanceof TariffTreeNode))
            {
                nextFindContextNode();
                cont = true;
                continue;
            }

            TariffTreeNode ttn = ((TariffTreeNode)userObj);

            // Children are loaded before stepping, since the traversal only descends into children
            // already attached to the DefaultMutableTreeNode; a search can therefore load the
            // whole tree.
            ttn.loadChilds();
            Component view = ttn.getView();

            if (view instanceof JLabel)
            {
                String labelTxt = ((JLabel)view).getText();

                // An empty query matches every label, because indexOf("") returns 0.
                if (labelTxt.toLowerCase().indexOf(findText) >= 0)
                {
                    ttn.setFind(true);
                    TreePath path = new TreePath(findContext.getPath());
                    viewableTree.expandPath(path);
                    viewableTree.scrollPathToVisible(path);
                    nextFindContextNode();
                    cont = false;
                }
                else
                {
                    ttn.setFind(false);
                    nextFindContextNode();
                    cont = true;
                }
            }
            else
            {
                // Nodes whose view is not a JLabel are skipped and keep their current mark.
                nextFindContextNode();
            }
        }
    }

    /**
     * Post-order walk: children are reset first, then the node's own path is collapsed and its
     * search mark cleared, so the whole subtree ends collapsed and unmarked.
     */
    private void resetFind(DefaultMutableTreeNode contextNode)
    {
        int childsCount = contextNode.getChildCount();

        for (int i = 0; i < childsCount; i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)contextNode.getChildAt(i);
            resetFind(child);
        }

        TreePath path = new TreePath(contextNode.getPath());
        viewableTree.collapsePath(path);

        Object userObj = contextNode.getUserObject();
        if (userObj instanceof TariffTreeNode)
            ((TariffTreeNode)userObj).setFind(false);
    }

    /**
     * Full reload with no module marked as changed; -1 never matches a module id from the server
     * list.
     */
    private void loadModules()
    {
        loadModules(-1);
    }

    /**
     * Clears the root and asks the service module for the module list. A module gets a subtree
     * only when this tree has an mtree for it and a config exists for its name. Its root node gets
     * a DirectoriesManager, its title and id, and is set non-editable before its children load. A
     * failure inside one module is printed and that module skipped. A failure outside it ends the
     * loop, leaves the modules added so far, and skips updateTree.
     */
    private void loadModules(final int changedModuleId)
    {
        Request request = new Request();
        request.setModule("service");
        request.setAction("Modules");
        try
        {
            _viewableRootNode.removeAllChildren();
            TD.postData(request);
            Document doc = TD.getDocument();

            for (Element item : XMLUtils.selectElements(doc.getDocumentElement(), "/data/modules/module"))
            {
                // A non-numeric id throws here, outside the per-module catch, so the remaining
                // modules are not loaded.
                int mid = Integer.parseInt(item.getAttribute("id"));
                TreeData data = getTreeData(mid);
                if (data != null)
                {
                    String name = item.getAttribute("name");
                    String title = item.getAttribute("title");
                    ModuleTariffConfig mtc = TreesManager.getTreesManager(TD, _setup).getConfig(name);

                    if (mtc != null)
                    {
                        DirectoriesManager dm = new DirectoriesManager(mtc, mid);
                        try
                        {
                            int mtree = data.getId();
                            TariffTreeNode rootNode = mtc.getRootNode(mtree, data.getElementMap(), this);
                            rootNode.setDirManager(dm);

                            // Only the module named by changedModuleId is marked, e.g. after
                            // createSubTree succeeds for module 3 only that root reports
                            // needFlush.
                            if (changedModuleId == mid && rootNode instanceof FlushableRootTariffTreeNode)
                                ((FlushableRootTariffTreeNode)rootNode).markNeedFlush();

                            Element info = getMtreeInfo(mtree);
                            String ref = info.getAttribute("ref");

                            // A non-blank mtree ref is appended to the title, e.g. "Internet" with
                            // ref "X" becomes "Internet [X]".
                            if (Utils.notBlankString(ref))
                                title = title+" ["+ref+"]";

                            ((ModuleRootTariffTreeNode)rootNode).setModuleId(mid);
                            ((ModuleRootTariffTreeNode)rootNode).setModuleTitle(title);

                            rootNode.setEditable(false);
                            rootNode.loadChilds();
                            _viewableRootNode.add(rootNode.getViewableTreeNode());
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            updateTree();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Asks GetMtree for this tree and the given module. An id above 0 means the subtree exists,
     * and its item elements are grouped by their "parent" attribute in document order. E.g. items
     * 1(parent 0), 2(parent 1), 3(parent 0) give {0:[1,3], 1:[2]}. Null is returned when no
     * subtree exists or the request fails.
     */
    private TreeData getTreeData(int moduleId)
    {
        TreeData treeData = null;

        Request request = new Request();
        request.setModule("tariff");
        request.setAction("GetMtree");
        request.setAttribute("tree_id", String.valueOf(treeId));
        request.setAttribute("mid", String.valueOf(moduleId));
        try
        {
            TD.postData(request);
            Document doc = TD.getDocument();
            int id = Utils.parseInt(doc.getDocumentElement().getAttribute("id"), 0);

            if (id > 0)
            {
                treeData = new TreeData();

                treeData.setId(id);
                treeData.setModuleId(moduleId);

                Map<Integer, List<Element>> elementMap = treeData.getElementMap();

                for (Element item : XMLUtils.selectElements(doc.getDocumentElement(), "/data/item"))
                {
                    // A missing or non-numeric parent throws here, and the partly filled TreeData
                    // is still returned after the catch.
                    Integer parent = Integer.valueOf(item.getAttribute("parent"));
                    List<Element> childs = elementMap.get(parent);
                    if (childs == null)
                        childs = new ArrayList<>();

                    elementMap.put(parent, childs);

                    childs.add(item);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return treeData;
    }

    /**
     * Nodes are added and removed directly on DefaultMutableTreeNode, which sends no model events,
     * so updateUI makes the tree rebuild its rows and sizes from the current nodes.
     */
    public void updateTree()
    {
        viewableTree.updateUI();
        viewableTree.repaint();
    }

    /**
     * Asks the server to create a node of the given type under the parent in the given mtree and
     * returns the new node id taken from the reply's "id" attribute. Any failure returns -1.
     */
    public int createNode(int m_tree, String type, int parent)
    {
        int code = -1;

        Request request = new Request();
        request.setModule("tariff");
        request.setAction("ModifTariffNode");
        request.setAttribute("command", "create");
        request.setAttribute("mtree_id", String.valueOf(m_tree));
        request.setAttribute("type", type);
        request.setAttribute("parent", String.valueOf(parent));
        try
        {
            TD.postData(request);
            Document doc = TD.getDocument();
            code = Integer.parseInt(doc.getDocumentElement().getAttribute("id"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return code;
    }

    /**
     * Node commands below build a base request with getRequest, add a "command" and its ids, and
     * ignore the reply.
     */
    public void deleteNode(int id)
    {
        Request request = getRequest();
        request.setAttribute("command", "delete");
        request.setAttribute("id", String.valueOf(id));
        sendRequestAndGetDoc(request);
    }

    public void updateNode(int id, String data)
    {
        Request request = getRequest();
        request.setAttribute("command", "update");
        request.setAttribute("id", String.valueOf(id));
        request.setAttribute("data", data);
        sendRequestAndGetDoc(request);
    }

    /**
     * Sends an explicit position for one node.
     */
    public void setNodePos(int id, int pos)
    {
        Request req = getRequest();
        req.setAttribute("command", "setpos");
        req.setAttribute("id", String.valueOf(id));
        req.setAttribute("pos", String.valueOf(pos));
        sendRequestAndGetDoc(req);
    }

    /**
     * Sends both node ids with the "changepos" command; the server decides the resulting order.
     */
    public void changePos(int id1, int id2)
    {
        Request req = getRequest();
        req.setAttribute("command", "changepos");
        req.setAttribute("id", String.valueOf(id1));
        req.setAttribute("id2", String.valueOf(id2));
        sendRequestAndGetDoc(req);
    }

    /**
     * Reuses the base request but replaces the action, so only the module "tariff" is kept from
     * it.
     */
    public void mtreeChanged(int mtreeId)
    {
        Request req = getRequest();
        req.setAction("MtreeModified");
        req.setAttribute("mtreeId", mtreeId);
        sendRequestAndGetDoc(req);
    }

    /**
     * Cut and copy only fill the buffer; the server sees nothing until pasteNode.
     */
    public void cutNode(int mtreeID, TariffTreeNode node)
    {
        bufferMode = CUT_MODE;
        addToBuffer(mtreeID, node);
    }

    public void copyNode(int mtreeID, TariffTreeNode node)
    {
        bufferMode = COPY_MODE;
        addToBuffer(mtreeID, node);
    }

    private void addToBuffer(int mtreeID, TariffTreeNode node)
    {
        bufferMtree = mtreeID;
        _bufferValue = node;
    }

    /**
     * True only when the buffer holds a node from the same mtree and the target's type allows the
     * buffered node's type as a child, according to the module's config.
     */
    public boolean canPaste(int mtreeID, TariffTreeNode node)
    {
        boolean result = false;;
        if (_bufferValue != null && bufferMtree == mtreeID)
        {
            ModuleTariffConfig mtc = node.getModuleTreeConfig();
            Map<String, String> avaliableChilds = mtc.getType_TitleChilds(node.getType());
            result = avaliableChilds.keySet().contains(_bufferValue.getType());
        }
        return result;
    }

    /**
     * A cut sends change_parent to the server and then moves the node locally. The buffer is not
     * cleared, so a later paste moves the same node again. A copy first loads the buffered node's
     * whole subtree and then clones it under the target. Child-type rules are not checked here;
     * canPaste does that.
     */
    public void pasteNode(int mtreeID, TariffTreeNode node)
    {
        Request req;
        if (_bufferValue != null && bufferMtree == mtreeID)
        {
            if (bufferMode == CUT_MODE)
            {
                req = getRequest();
                req.setAttribute("command", "change_parent");
                req.setAttribute("id", String.valueOf(_bufferValue.getId()));
                req.setAttribute("value", String.valueOf(node.getId()));
                sendRequestAndGetDoc(req);
                _bufferValue.changeParent(node);
            }
            else
            {
                _bufferValue.loadAllDescendant();
                _bufferValue.clone(node);
            }
            updateTree();
        }
    }

    /**
     * Returns true only when the reply's "result" attribute, read through selectText with "true"
     * as its third argument, equals "true".
     */
    public boolean checkNode(int id, int treeId)
    {
        Request req = getRequest();
        req.setAttribute("command", "check");
        req.setAttribute("id", String.valueOf(id));
        req.setAttribute("mtree_id", String.valueOf(treeId));
        Document doc = sendRequestAndGetDoc(req);
        String selectText = XMLUtils.selectText(doc, "/data/@result", "true");
        return selectText.equals("true");
    }

    /**
     * Sends the "fix" command for the node in the given mtree.
     */
    public void fixNode(int id, int treeId)
    {
        Request req = getRequest();
        req.setAttribute("command", "fix");
        req.setAttribute("id", String.valueOf(id));
        req.setAttribute("mtree_id", String.valueOf(treeId));
        sendRequestAndGetDoc(req);
    }

    /**
     * Same reply handling as checkNode, for the two node ids.
     */
    public boolean checkForSwap(int id1, int id2)
    {
        Request req = getRequest();
        req.setAttribute("command", "checkForSwap");
        req.setAttribute("id", String.valueOf(id1));
        req.setAttribute("id2", String.valueOf(id2));
        Document doc = sendRequestAndGetDoc(req);
        String selectText = XMLUtils.selectText(doc, "/data/@result", "true");
        return selectText.equals("true");
    }

    /**
     * Base request for the ModifTariffNode commands; callers add the command and its ids.
     */
    private Request getRequest()
    {
        Request request = new Request();
        request.setModule("tariff");
        request.setAction("ModifTariffNode");
        return request;
    }

    /**
     * Opens the node editor on double-click, but only for an editable leaf: a node with children
     * after loading is left alone. The event is consumed so nothing else handles the double-click.
     * A selected node that is not a DefaultTariffTreeNode throws on the cast, and the catch prints
     * it.
     */
    private void enterEdit(MouseEvent e)
    {
        try
        {
            TariffTreeNode selected = getSelectedNode();

            if (selected == null)
                return;

            selected.loadChilds();

            if (!selected.getChilds().isEmpty())
                return;

            DefaultTariffTreeNode ttn;
            ttn = (DefaultTariffTreeNode)selected;

            if (ttn.getEditable())
            {
                e.consume();
                ttn.editAction();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The menu comes from the selected node itself and is shown at the click point; nothing
     * happens without a selection.
     */
    private void showRightClickMenu(int x, int y)
    {
        TariffTreeNode selected = getSelectedNode();
        if (selected != null)
            selected.getRightClickMenu().show(viewableTree, x, y);
    }

    /**
     * Null when nothing is selected or the selected node's user object is not a TariffTreeNode,
     * such as the root with its JLabel.
     */
    private TariffTreeNode getSelectedNode()
    {
        TariffTreeNode result = null;

        TreePath path = viewableTree.getSelectionPath();

        if (path != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object userObject = node.getUserObject();

            if (userObject instanceof TariffTreeNode)
            {
                result = (TariffTreeNode)userObject;
            }
        }

        return result;
    }

    public Component getViewable()
    {
        return viewablePanel;
    }

    public JTree getViewableTree()
    {
        return viewableTree;
    }

    /**
     * Any exception is swallowed and null returned. Callers either test for null or pass the
     * result to ClientUtils.checkStatus.
     */
    private Document sendRequestAndGetDoc(Request req)
    {
        Document doc = null;
        try
        {
            TD.postData(req);
            doc = TD.getDocument();
        }
        catch (Exception e)
        {
        }
        return doc;
    }

    /**
     * Root element of the TariffTreeInfo reply, read by init for "ref" and "parent"; null when the
     * request failed.
     */
    public Element getTreeInfo(int tree_id)
    {
        Element result = null;

        Request req = new Request();
        req.setModule("tariff");
        req.setAction("TariffTreeInfo");
        req.setAttribute("tree_id", String.valueOf(tree_id));

        Document doc = sendRequestAndGetDoc(req);

        if (doc != null)
            result = doc.getDocumentElement();

        return result;
    }

    /**
     * Root element of the MtreeInfo reply, read by loadModules for the mtree's "ref"; null when
     * the request failed.
     */
    public Element getMtreeInfo(int mtreeId)
    {
        Element result = null;

        Request req = new Request();
        req.setModule("tariff");
        req.setAction("MtreeInfo");
        req.setAttribute("id", mtreeId);

        Document doc = sendRequestAndGetDoc(req);

        if (doc != null)
            result = doc.getDocumentElement();

        return result;
    }

    public int getTreeId()
    {
        return treeId;
    }

    public ClientSetup getSetup()
    {
        return _setup;
    }

    /**
     * Holds one module subtree as fetched by getTreeData: the mtree id, the module id and the item
     * elements grouped by parent.
     */
    class TreeData
    {
        private int id = -1;
        private int moduleId = 0;
        /**
         * Parent node id to child item elements, in the order the server sent them; module roots
         * build their nodes from this map.
         */
        private Map<Integer, List<Element>> elementMap = new HashMap<>();

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public int getModuleId()
        {
            return moduleId;
        }

        public void setModuleId(int moduleId)
        {
            this.moduleId = moduleId;
        }

        public Map<Integer, List<Element>> getElementMap()
        {
            return elementMap;
        }

        public void setElementMap(Map<Integer, List<Element>> elementMap)
        {
            this.elementMap = elementMap;
        }
    }

    /**
     * Flushes every flushable module root whatever its isNeedFlush says. It leaves the needFlush
     * field unchanged and fires no event. It returns at once when init never ran.
     */
    public void close()
    {
        if (_viewableRootNode == null)
            return;

        int size = _viewableRootNode.getChildCount();

        for (int i = 0; i < size; i++)
        {
            TreeNode node = _viewableRootNode.getChildAt(i);

            if (node instanceof DefaultMutableTreeNode)
            {
                Object obj = ((DefaultMutableTreeNode)node).getUserObject();

                if (obj instanceof FlushableRootTariffTreeNode)
                {
                    ((FlushableRootTariffTreeNode)obj).flush();
                }
            }
        }
    }

    public Component getParent()
    {
        return parent;
    }
}
