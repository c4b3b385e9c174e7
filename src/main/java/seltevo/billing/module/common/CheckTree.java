/*
 * A Swing tree of ModTreeNode items where each row has a checkbox, with the check state kept on
 * the nodes themselves rather than in the JTree selection model. Items come from an XML element
 * through setTreeFromDocument and addNodes, or from a root passed to setTreeTopNode. Checked ids
 * are set and read as comma-separated strings keyed on each node's "id" attribute. Ticking a node
 * spreads the state down to its subtree and up to its ancestors, and partly checked ancestors get
 * a mark flag. search shows a pruned copy whose nodes point back to their originals, and clicks on
 * the copy are repeated on the original so getCodes() sees them in the full tree.
 */
package seltevo.billing.module.common;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Дерево с возможностью множественного выбора
 */
public class CheckTree extends JTree
{
    /**
     * Model whose root is treeTopNode, or filteredRoot while a filter is active; setTreeTopNode
     * replaces it.
     */
    private DefaultTreeModel treeModel;
    /**
     * Root of the full tree; codes are applied to it and getCodes() reads from it even while a
     * filtered copy is shown.
     */
    private ModTreeNode treeTopNode;
    /**
     * Pruned copy shown during a search, or null when no filter is active; setCodes and the
     * listener test it for null to know whether a filter is on.
     */
    private ModTreeNode filteredRoot;
    /**
     * Matching mode of the last search: true matches the text anywhere in a label, false only at
     * its start.
     */
    private boolean conteintSearch;
    /**
     * Text last passed to search, untrimmed and in its original case, or null with no filter;
     * setCodes replays it and search compares against it.
     */
    private String lastSerarchText;

    /**
     * One renderer instance paints every row and also receives the search text so that matches are
     * shown in bold.
     */
    private CheckTreeCellRenderer cellRenderer = new CheckTreeCellRenderer();

    public CheckTree(ModTreeNode treeTopNode)
    {
        // Null icon names keep the renderer's own default icons.
        this(treeTopNode, null, null, null);
    }

    private CheckTree(ModTreeNode treeTopNode, String openIcon, String closedIcon, String leafIcon)
    {
        setTreeTopNode(treeTopNode);

        DefaultTreeCellRenderer renderer = cellRenderer.getTreeCellRenderer();
        if (openIcon != null)
            renderer.setOpenIcon(ClientUtils.getIcon(openIcon));
        if (closedIcon != null)
            renderer.setClosedIcon(ClientUtils.getIcon(closedIcon));
        if (leafIcon != null)
            renderer.setLeafIcon(ClientUtils.getIcon(leafIcon));

        setCellRenderer(cellRenderer);


        // A single listener handles left clicks and Space/Enter, so the mouse and the keyboard
        // toggle nodes the same way.
        NodeSelectionListener listener = new NodeSelectionListener();
        addMouseListener(listener);
        addKeyListener(listener);
    }

    /**
     * Installs the root in a fresh model and drops the filter state, since filteredRoot was copied
     * from the previous tree.
     */
    public void setTreeTopNode(ModTreeNode treeTopNode)
    {
        this.treeTopNode = treeTopNode;
        filteredRoot = null;
        lastSerarchText = null;
        treeModel = new DefaultTreeModel(treeTopNode);
        setModel(treeModel);
        this.repaint();
    }

    /**
     * Выбор нужных узлов дерева
     * 
     * @param codes
     *            идентификаторы узлов через запятую, которые нужно выбрать
     */
    public void setCodes(String codes)
    {
        setCodes(codes, true);
    }

    /**
     * Выключение узлов дерева
     *
     * @param codes
     *            идентификаторы узлов через запятую, которые нужно выключить
     */
    public void setDisabledNode(String codes)
    {
        setCodes(codes, false);
    }

    /**
     * Splits codes into a set of trimmed ids, so repeats and spaces after commas do not matter;
     * for example "3, 5,3" gives {3, 5}. Both passes remove an id from the set when it is first
     * found, so only the first node in depth-first order with that id is affected.
     */
    private void setCodes(String codes, boolean select)
    {
        Set<String> codesSet = new HashSet<>();

        StringTokenizer st = new StringTokenizer(codes, ",");
        while (st.hasMoreTokens())
        {
            codesSet.add(st.nextToken().trim());
        }

        if(select)
        {
            setNodeSelect(treeTopNode, codesSet);
        }
        else
        {
            setNodeDisable(treeTopNode, codesSet);
        }

        // если есть фильтры
        if (filteredRoot != null)
            search(lastSerarchText,conteintSearch);

        // Flags were changed directly on the nodes without model events, so the view is rebuilt to
        // pick them up.
        updateUI();
    }

    /**
     * Applies selectCodes to the subtree and leaves the set without the ids it used. Any node not
     * listed is unchecked, so the call replaces the earlier selection rather than adding to it. A
     * node ends up checked if it is listed, or if it has children and all of them are checked. It
     * is marked if any child is checked or marked. Example: branch A with leaves B and C and the
     * codes "B,C" leaves A checked and marked, although A was not listed.
     */
    public void setNodeSelect(ModTreeNode node, Set<String> selectCodes)
    {
        boolean selfSel = selectCodes.remove(node.getAttribute("id"));
        node.setSel(selfSel);

        boolean allChildsSelect = true;
        boolean anyoneChildSelect = false;

        int childs = node.getChildCount();
        for (int i = 0; i < childs; i++)
        {
            ModTreeNode child = (ModTreeNode) node.getChildAt(i);

            setNodeSelect(child, selectCodes);

            allChildsSelect = allChildsSelect && child.isSel();
            anyoneChildSelect = anyoneChildSelect || child.isSel() ||child.isMark();
        }

        // Set after the children because their selParentNodes calls may already have checked this
        // node; a listed node stays checked even when some of its children are not.
        node.setSel(selfSel || (childs > 0 && allChildsSelect));
        node.setMark(anyoneChildSelect);

        // Run at every level of the recursion so that ancestors above the starting node also take
        // on full selection and marks.
        selParentNodes(node);
        markParentNodes(node);
    }

    /**
     * Enables every node in the subtree except the listed ones, overwriting earlier enabled flags,
     * including those set by addNodes.
     */
    private void setNodeDisable(ModTreeNode node, Set<String> selectCodes)
    {
        node.setEn(! selectCodes.remove(node.getAttribute("id")));

        int childs = node.getChildCount();
        for (int i = 0; i < childs; i++)
        {
            ModTreeNode child = (ModTreeNode) node.getChildAt(i);
            setNodeDisable(child, selectCodes);
        }
    }

    /**
     * Получение списка идентификаторов всех выбранных пунктов дерева. Значения
     * идентификаторов разделяются запятой.
     * 
     * @return строка с идентификаторами выбранных пунктов дерева
     */
    public String getCodes()
    {
        return getCodes(false);
    }

    public String getCodes(boolean leaf)
    {
        return getCodes(this.treeTopNode, leaf);
    }

    /**
     * A null node means the full tree. Ids come out in depth-first pre-order, parents before
     * children; for example "4,7,9" when branch 4 and its leaves 7 and 9 are checked. The result
     * is an empty string when nothing is checked.
     */
    public String getCodes(ModTreeNode node, boolean leaf)
    {
        StringBuffer result = new StringBuffer(1500);
        getNodeSelect(node == null ? treeTopNode : node, result, leaf);

        return result.toString();
    }

    private void getNodeSelect(ModTreeNode node, StringBuffer buffer, boolean leaf)
    {
        // Skips the placeholder root id "0" made by setDefaultTree. With leaf set, it keeps only
        // nodes of type "0", the type addNodes gives to items that have no type attribute.
        if (node.isSel() && !node.getAttribute("id").equals("0")
                && (!leaf || "0".equals(node.getAttribute("type"))) )
        {
            // ставим запятую, если есть выбраные пункты
            if (buffer.length() > 0)
                buffer.append(",");

            buffer.append(node.getAttribute("id"));
        }

        int childs = node.getChildCount();
        for (int i = 0; i < childs; i++)
        {
            ModTreeNode child = (ModTreeNode) node.getChildAt(i);
            getNodeSelect(child, buffer, leaf);
        }
    }
    
    /**
     * Starts an empty tree whose root has id "0", which getCodes never reports, and type "1".
     */
    public void setDefaultTree(String rootName)
    {
    	ModTreeNode mainNode = new ModTreeNode();
    	mainNode.setAttribute("id", "0");
    	mainNode.setAttribute("type", "1");
    	mainNode.setText(rootName);
    	
    	setTreeTopNode(mainNode);
    }

    /**
     * Обновление дерева из XML-документа
     * 
     */
    public void setTreeFromDocument(Document doc, String dir)
    {
        Element info = XMLUtils.selectElement(doc, dir);

        // When the selected element has no children, the old items are kept and only reloaded.
        if (info.hasChildNodes())
        {
            // убираем значение, если оно было ранее
            this.treeTopNode.removeAllChildren();
            this.treeTopNode.setSel(false);

            NodeList list = info.getChildNodes();

            // перебираем все узлы
            for (int i = 0; i < list.getLength(); i++)
            {
                // Passing true keeps branch nodes of type "1" enabled.
                addNodes(this.treeTopNode, list.item(i), true);
            }
        }

        // reload tells the view about the structure rebuilt directly on the nodes, and then the
        // whole tree is expanded.
        treeModel.reload();
        ClientUtils.expandTree(this, this.treeTopNode);
    }

    /**
     * Without the flag, added branch nodes of type "1" are disabled.
     */
    public void addNodes(ModTreeNode mainNode, Node addNode)
    {
        addNodes(mainNode,addNode,false);
    }

    /**
     * Добавление узла в дерево
     * 
     */
    public void addNodes(ModTreeNode mainNode, Node addNode,boolean enBranch)
    {
        // Missing attributes default to id "-1", title "?", type "0" and edit "0".
        String id = XMLUtils.getAttribute((Element) addNode, "id", "-1");
        String title = XMLUtils.getAttribute((Element) addNode, "title", "?");
        String type = XMLUtils.getAttribute((Element) addNode, "type", "0");
        String edit = XMLUtils.getAttribute((Element) addNode, "edit", "0");

        // добавляем узел
        ModTreeNode node = new ModTreeNode(title);
        // Only type "1" nodes take their enabled flag from enBranch; other nodes keep the one
        // ModTreeNode gives them.
        if("1".equals(type))
        {
            node.setEn(enBranch);
        }

        node.setAttribute("id", id);
        node.setAttribute("title", title);
        node.setAttribute("edit", edit);
        node.setAttribute("type", type);

        mainNode.add(node);

        this.expandPath(new TreePath(node));

        NodeList list = addNode.getChildNodes();

        // перебираем все узлы
        for (int i = 0; i < list.getLength(); i++)
        {
            addNodes(node, list.item(i),enBranch);
        }
    }

    /**
     * Checks every enabled node in the subtree; disabled nodes keep their state, but their
     * descendants are still visited.
     */
    public void selNodes(ModTreeNode mainNode)
    {
        ModTreeNode node = mainNode;
        if (node.isEn())
            node.setSel(true);

        for (int i = 0; i < mainNode.getChildCount(); i++)
        {
            selNodes((ModTreeNode) mainNode.getChildAt(i));
        }
    }

    /**
     * Clears the check and the mark on enabled nodes in the subtree, still descending through
     * disabled ones.
     */
    public void deselectNode(ModTreeNode node)
    {
        if (node.isEn())
        {
            node.setSel(false);
            node.setMark(false);
        }

        int size = node.getChildCount();

        for (int i = 0; i < size; i++)
        {
            ModTreeNode child = (ModTreeNode) node.getChildAt(i);
            deselectNode(child);
        }
    }

    /**
     * Checks the parent when all siblings, node included, are checked, then repeats one level up.
     * It never unchecks anything and stops at the first ancestor that has an unchecked child.
     */
    private void selParentNodes(ModTreeNode node)
    {
        boolean allSel = true;

        if (node.getParent() == null)
            return;

        for (int i = 0; i < node.getParent().getChildCount(); i++)
        {
            ModTreeNode child = (ModTreeNode) node.getParent().getChildAt(i);

            allSel = allSel && child.isSel();

            if(!allSel)
                break;
        }

        if (allSel)
        {
            ModTreeNode parentNode = (ModTreeNode) node.getParent();
            parentNode.setSel(true);
            selParentNodes(parentNode);
        }
    }

    /**
     * Recomputes the mark of every ancestor up to the root: a parent is marked if any child is
     * checked or marked. Unlike selParentNodes it never stops early, so marks are cleared as well
     * as set.
     */
    private void markParentNodes(ModTreeNode node)
    {
        if (node.getParent() == null)
            return;

        boolean anyoneChildSel = false;

        for (int i = 0; i < node.getParent().getChildCount(); i++)
        {
            ModTreeNode child = (ModTreeNode) node.getParent().getChildAt(i);

            anyoneChildSel = child.isMark() || child.isSel();

            if(anyoneChildSel)
                break;
        }

        ((ModTreeNode)node.getParent()).setMark(anyoneChildSel);
        
        markParentNodes((ModTreeNode)node.getParent());
    }

    /**
     * Unchecks every ancestor up to the root without looking at siblings, since a parent cannot be
     * fully checked once one of its descendants is not; marks are left to markParentNodes.
     */
    private void  clearParentNodes(ModTreeNode mainNode)
    {
        if (mainNode.getParent() == null)
            return;

        ModTreeNode parentNode = (ModTreeNode) mainNode.getParent();

        parentNode.setSel(false);

        clearParentNodes(parentNode);
    }

    /**
     * Blank text puts the full tree back and turns highlighting off. Otherwise the text is trimmed
     * and lowercased, a copy is cut by TreeNodeBuilder and shown as the root, every row is
     * expanded, and matched nodes are then collapsed.
     */
    public void search(String text, boolean conteintSearch)
    {
        this.conteintSearch = conteintSearch;
        if (Utils.isBlankString(text))
        {
            cellRenderer.setSearchText(null,conteintSearch, false);
            treeModel.setRoot(treeTopNode);
            filteredRoot = null;
            lastSerarchText = null;
        } else {
            String textLow = text.trim().toLowerCase();

            // делаем копию что бы можно было дерево опять восстановить
            if (lastSerarchText == null || textLow.length() < 2 ||
                    ! textLow.substring(0, textLow.length()-1).equals(lastSerarchText))
                filteredRoot = copyNode(treeTopNode);

            TreeNodeBuilder builder = new TreeNodeBuilder(textLow);
            // If nothing matches, the result is a root with no children.
            filteredRoot = builder.cut((ModTreeNode) filteredRoot.getRoot());

            // The renderer gets the untrimmed text and trims it itself.
            cellRenderer.setSearchText(text,conteintSearch, false);
            treeModel.setRoot(filteredRoot);

            this.updateUI();

            // getRowCount is read again on every pass, so rows revealed by expanding an earlier
            // row are expanded as well.
            for (int i = 0; i < getRowCount(); i++) {
                expandRow(i);
            }

            // Walks nodes in pre-order after the root, for at most the row count, and collapses
            // those tagged "col" by replaceLastLeafs, so a matched node shows collapsed with its
            // original subtree under it.
            ModTreeNode leaf = (ModTreeNode) filteredRoot.getNextNode();
            int count = getRowCount();
            for (int i = 0; i < count; ++i) {
                if (leaf != null) {
                    ModTreeNode nextLeaf = (ModTreeNode) leaf.getNextNode();
                    if (leaf.getAttribute("col") != null)
                        collapsePath(new TreePath(leaf.getPath()));
                    leaf = nextLeaf;
                }
            }

            lastSerarchText = text;
        }
    }

    /**
     * Copies only the text, the user object and the check state, not id, type, enabled or mark.
     * Each copy stores its original's path under "OrigPath"; the last element of that path is the
     * original node, which is how filtered rows are mapped back.
     */
    private ModTreeNode copyNode(ModTreeNode orig)
    {
        ModTreeNode newOne = new ModTreeNode(orig.getText());
        newOne.setUserObject(orig.getUserObject());
        newOne.setSel(orig.isSel());
        newOne.setAttribute("OrigPath", orig.getPath());

        Enumeration  enumeration = orig.children();

        while (enumeration.hasMoreElements()) {
            ModTreeNode child = (ModTreeNode) enumeration.nextElement();
            newOne.add(copyNode(child));
        }

        return (newOne);
    }

    // класс обрезающий не нужные ветки дерева
    public class TreeNodeBuilder
    {
        private String textToMatch;

        public  TreeNodeBuilder(String textToMatch)
        {
            this.textToMatch = textToMatch;
        }

        /**
         * Removes non-matching leaves in passes until a pass removes none, because removing leaves
         * turns their parents into new leaves that must be tested too. Example: branch "Moscow"
         * with leaves "a" and "b" and the text "mos": the first pass drops both leaves, the second
         * keeps "Moscow", now a leaf, and the third removes nothing.
         */
        public ModTreeNode cut(ModTreeNode root)
        {
            boolean badLeaves = true;
            while (badLeaves)
                badLeaves = removeBadLeaves(root);

            root = replaceLastLeafs(root);

            return root;
        }

        // метод чистит ветки дерева по выбранному фильтру
        private boolean removeBadLeaves(ModTreeNode root)
        {
            boolean badLeaves = false;
            // getFirstLeaf returns the root itself when it has no children, which ends the passes.
            ModTreeNode leaf = (ModTreeNode) root.getFirstLeaf();


            if(leaf.isRoot())
                return false;

            // The leaf count and each next leaf are taken before any removal, since a detached
            // leaf no longer leads to the rest of the tree.
            int leafCount = root.getLeafCount();

            for (int i = 0; i < leafCount; ++i)
            {
                ModTreeNode nextLeaf = (ModTreeNode) leaf.getNextLeaf();

                ModTreeNode parent = (ModTreeNode) leaf.getParent();

                // Only the root lacks a parent, so the root is never removed.
                if (parent != null)  {
                    String str = leaf.toString().toLowerCase();

                    // Prefix mode needs the label to start with the text, while contains mode
                    // accepts it anywhere; for example "mos" keeps "Moscow" in both modes, but
                    // keeps "Kosmos" only in contains mode.
                    if ( (! conteintSearch && !str.startsWith(textToMatch)) ||
                         (conteintSearch && str.lastIndexOf(textToMatch) == -1) )
                    {

                        if (parent != null) {
                            parent.remove(leaf);
                        }
                        badLeaves = true;
                    }
                }
                leaf = nextLeaf;
            }

            return badLeaves;
        }

        // заменяем оставшиеся листья копиями исходных узлов с их поддеревьями,
        // чтобы показать, на каком узле совпадение (для более понятного
        // отображения)
        private ModTreeNode replaceLastLeafs(ModTreeNode root)
        {

            if (root.getChildCount() > 0)
            {
                ModTreeNode  leaf = (ModTreeNode) root.getFirstChild();

                while (leaf != null)
                {
                    // The next node is read before the leaf is replaced, so the walk continues
                    // past the inserted copy instead of going into it.
                    ModTreeNode nextLeaf = (ModTreeNode) leaf.getNextNode();

                    ModTreeNode parent = (ModTreeNode) leaf.getParent();

                    if(leaf.getChildCount() == 0)
                    {
                        // OrigPath ends at the node in the full tree. A fresh copy of it, with its
                        // whole subtree and current check state, goes in at the same index so the
                        // order is kept, and is tagged "col" for search to collapse.
                        TreeNode[] origPath = (TreeNode[]) leaf.getAttribute("OrigPath");
                        if(origPath != null && parent != null)
                        {
                            int index = parent.getIndex(leaf);
                            parent.remove(leaf);
                            leaf = copyNode((ModTreeNode)origPath[origPath.length-1]);
                            leaf.setAttribute("col","col");
                            parent.insert(leaf, index);
                        }
                    }

                    leaf = nextLeaf;
                }
            }

            return root;
        }
    }

    /**
     * Процедура, отслеживающая изменения состояния "отмеченности" пункта дерева
     */
    private final class NodeSelectionListener extends MouseAdapter implements  KeyListener
    {
        /**
         * Toggles an enabled node. Checking spreads to enabled descendants and to ancestors whose
         * children are then all checked. Unchecking clears the subtree and all ancestors, then
         * works out ancestor checks and marks again from the leaves of the root on display. Null
         * and disabled nodes are ignored, which also covers the keyboard with no row selected.
         */
        private void action(ModTreeNode node)
        {
            if (node != null && node.isEn())   {
                boolean isSelected = !node.isSel();

                node.setSel(isSelected);

                if (isSelected && node.getChildCount() != 0)
                    selNodes(node);

                if  (isSelected)
                    selParentNodes(node);
                else
                    clearParentNodes(node);

                if(!isSelected)
                {
                    deselectNode(node);
                    // Clearing ancestors can undo ones whose other children are all still checked,
                    // so checks and then marks are worked out again from the root now on display.
                    checkAllTree(filteredRoot != null ? filteredRoot : treeTopNode);
                    checkAllTree2(filteredRoot != null ? filteredRoot : treeTopNode);
                }

                markParentNodes(node);

                repaint();
            }
        }

        /**
         * Goes into the children in order and, at each level, stops at the first child that is a
         * leaf, calling selParentNodes from it; it returns true only for a leaf, so the caller can
         * stop its loop.
         */
        private boolean checkAllTree(ModTreeNode node)
        {
            if (node.getChildCount() == 0)
            {
                selParentNodes(node);
                return true;

            }

            for (int i = 0; i < node.getChildCount(); i++) {

                ModTreeNode child = (ModTreeNode) node.getChildAt(i);

                if(checkAllTree(child))
                    break;
            }

            return false;
        }

        /**
         * Same walk as checkAllTree, but recomputes marks from the first leaf it reaches.
         */
        private boolean checkAllTree2(ModTreeNode node)
        {
            if (node.getChildCount() == 0)
            {
                markParentNodes(node);
                return true;

            }

            for (int i = 0; i < node.getChildCount(); i++) {

                ModTreeNode child = (ModTreeNode) node.getChildAt(i);

                if(checkAllTree2(child))
                    break;
            }

            return false;
        }

        @Override
        public void mousePressed(MouseEvent e)   {
            int x = e.getX();
            int y = e.getY();

            // Off any row this gives -1, and getPathForRow then returns null, so clicks on empty
            // space do nothing.
            int row = getRowForLocation(x, y);

            TreePath path = getPathForRow(row);

            if (path != null) {
                ModTreeNode selectNode = (ModTreeNode) path.getLastPathComponent();

                if (SwingUtilities.isLeftMouseButton(e) && selectNode != null)   {
                    action(selectNode);

                    // если есть фильтр, отмечаем и исходный узел в полном дереве
                    if(filteredRoot != null)
                    {
                        // The two nodes are toggled separately, each from its own state, so the
                        // full tree read by getCodes follows the click.
                        TreeNode[] origPath = (TreeNode[]) selectNode.getAttribute("OrigPath");
                        action((ModTreeNode)origPath[origPath.length-1]);
                    }
                }
            }
        }

        @Override
        public final void keyReleased(KeyEvent keyevent)  {
            int keyCode;

            // Space and Enter toggle the row last selected in the JTree selection model, not the
            // row under the pointer.
            if ((keyCode = keyevent.getKeyCode()) == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER)   {
                ModTreeNode selectNode = (ModTreeNode) getLastSelectedPathComponent();
                action(selectNode);

                // если есть фильтр, отмечаем и исходный узел в полном дереве
                if(filteredRoot != null && selectNode != null)
                {
                    TreeNode[] origPath = (TreeNode[]) selectNode.getAttribute("OrigPath");
                    action((ModTreeNode)origPath[origPath.length-1]);
                }
            }
        }

        @Override
        public void keyPressed(KeyEvent e)
        {
        }

        @Override
        public void keyTyped(KeyEvent e)
        {
        }
    }
}
