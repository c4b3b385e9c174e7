/*
 * Builds and runs an in-memory tariff tree for one tree id and module id. load first reads the
 * module's tariff configuration through TariffTreeBuilder to map node type names to classes. It
 * then fetches the tree items as XML, creates a node object per item by reflection and links them
 * under the single root. The tree's modification time is recorded so that isActual can later tell
 * whether the stored tree still matches the database. processRequest passes each request to the
 * root node.
 */
package seltevo.billing.server.tariff;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.TariffRequest;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public final class TariffModuleTree
{
    private TariffTreeNode _rootNode;
    /**
     * Maps each type name to its node class and is filled by init from the module config;
     * createNode can only build types present here, so init must run before loadTree.
     */
    private HashMap<String, Class<?>> typesClasses = new HashMap<String, Class<?>>();
    private int _treeID = -1;
    private int _mid = -1;
    private String _module;
    /**
     * Modification time of the tree as reported when load ran; it stays -1 if the config could not
     * be read.
     */
    private long _lmTimeAtInit = -1;
    /**
     * Time in millis up to which isActual answers true without asking the builder.
     */
    private long _lmTimeAtCheck = -1;

    public TariffModuleTree(String module, int treeID, int mid)
    {
        _module = module;
        _treeID = treeID;
        _mid = mid;
    }

    /**
     * Returns false and leaves both times at -1 when the config cannot be read; otherwise the
     * modification time is recorded even if loadTree fails.
     */
    public boolean load(TariffTreeBuilder tariffTreeBuilder)
    {
        boolean result = false;
        if (init(tariffTreeBuilder, _module))
        {
            result = loadTree(tariffTreeBuilder, _treeID, _mid);
            _lmTimeAtInit = tariffTreeBuilder.getLastModificationTimeForTree(_treeID, _mid);
            // Grants a 2200 ms window: a load at t=10000 skips lookups until t=12200.
            _lmTimeAtCheck = System.currentTimeMillis() + 2200;
        }
        return result;
    }

    public long getTimeAtInit()
    {
        return _lmTimeAtInit;
    }

    public boolean hasRootNode()
    {
        return _rootNode != null;
    }

    public int getTreeId()
    {
        return _treeID;
    }

    public int getMid()
    {
        return _mid;
    }

//проверка актуальности по времени изменения дерева
    public boolean isActual(final TariffTreeBuilder tariffTreeBuilder)
    {
        long millis = System.currentTimeMillis();
        // Inside the window no query is made; past it, the stored modification time is compared
        // with the current one. On a match the window end moves to now, so only calls in that same
        // millisecond skip the next lookup; a mismatch leaves it unchanged and returns false.
        if (_lmTimeAtCheck >= millis)
        {
            return true;
        }
        else
        {
            boolean result = (_lmTimeAtInit == tariffTreeBuilder.getLastModificationTimeForTree(_treeID, _mid));
            if (result)
            {
                _lmTimeAtCheck = millis;
            }
            return result;
        }
    }

    private boolean init(TariffTreeBuilder tariffTreeBuilder, String module)
    {
        boolean result = false;
        String refStr = null;
        try
        {
            // A null config or an encoding failure lands in the catch and leaves refStr null, so
            // init returns false.
            refStr = new String(tariffTreeBuilder.getModuleTariffConfig(module), "UTF-8");
        }
        catch (Exception e) 
        {}

        if (refStr != null)
        {
            loadChildsClasses(XMLUtils.parseDocument(refStr));
            result = true;
        }
        return result;
    }

    /**
     * метод загружает все дерево
     *
     * @param treeId код дерева
     * @param moduleId код модуля
     * @return true, если элементы дерева получены
     */
    private boolean loadTree(TariffTreeBuilder tariffTreeBuilder, int treeId, int moduleId)
    {
        boolean result = false;
        Element tree = XMLUtils.newDocument().createElement("tree");

        // The builder appends item elements under a detached tree element; its boolean result is
        // what loadTree returns, whatever happens to individual items.
        result = tariffTreeBuilder.addMTreeItems(treeId, moduleId, tree, true, 0);
        if (result)
        {
            NodeList nodeList = tree.getElementsByTagName("item");

            int size = nodeList.getLength();
            //заружаем узлы
            HashMap<Integer, Vector<TariffTreeNode>> childsByParents = new HashMap<Integer, Vector<TariffTreeNode>>();

            for (int i = 0; i < size; i++)
            {
                Element item = (Element) nodeList.item(i);
                // id goes through Utils.parseInt with -1 as the fallback, while deep and parent
                // use Integer.parseInt, which throws NumberFormatException on a missing or
                // non-numeric value.
                int id = Utils.parseInt(item.getAttribute("id"), -1);
                String type = item.getAttribute("type");
                String data = item.getAttribute("data");
                int deep = Integer.parseInt(item.getAttribute("deep"));
                int parent = Integer.parseInt(item.getAttribute("parent"));
                TariffTreeNode node = createNode(type);
                if (node != null)
                {
                    node.init(data, deep, id);
                    // An item with parent 0 becomes the root; if several items have parent 0, the
                    // last one read replaces the earlier.
                    if (parent == 0)
                    {
                        _rootNode = node;
                    }
                    else
                    {
                        // Other nodes are grouped by parent id in document order: items 5 and 6
                        // with parent 3 end up in the list under key 3.
                        Vector<TariffTreeNode> childs = childsByParents.get(parent);
                        if (childs == null)
                        {
                            childs = new Vector<TariffTreeNode>();
                            childsByParents.put(parent, childs);
                        }
                        childs.add(node);
                    }
                }
                else
                {
                    // Items whose type has no class, or whose class could not be instantiated, are
                    // skipped and only reported on stderr.
                    System.err.println("Не создан узел: " + type);
                }
            }
            //строим дерево
            if (_rootNode != null)
            {
                // The root gets null as its parent and the whole grouped map, from which node
                // implementations link their children.
                _rootNode.loadChilds(null, childsByParents);
            }

        }
        return result;
    }

    /**
     * метод загружает в карты класс для каждого типа
     * @param doc конфигурация тарифа модуля
     */
    private void loadChildsClasses(Document doc)
    {
        if (doc != null)
        {
            // Each node element under /data/tree/node maps its type attribute to the class named
            // in class2. A later element with the same type overwrites the earlier one, and a
            // class that cannot be loaded is left out.
            for (Element item : XMLUtils.selectElements(doc.getDocumentElement(), "/data/tree/node"))
            {
                String type = item.getAttribute("type");
                String className = item.getAttribute("class2");
                try
                {
                    this.typesClasses.put(type, Class.forName(className));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    private TariffTreeNode createNode(String type)
    {
        TariffTreeNode result = null;

        Class<?> clazz = typesClasses.get(type);
        if (clazz != null)
        {
            try
            {

                // Needs a no-argument constructor; any failure, including a class that does not
                // implement TariffTreeNode, is printed and yields null.
                result = (TariffTreeNode) clazz.getDeclaredConstructor().newInstance();

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public void processRequest(TariffRequest request)
    {
        if (_rootNode != null)
        {
            _rootNode.processRequest(request);
        }
        else
        {
            // Without a root, for example when load failed, the request only receives an error.
            request.addError("Root node for tariff wasn't found!");
        }
    }
}
