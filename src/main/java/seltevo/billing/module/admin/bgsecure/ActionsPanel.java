/*
 * Shows the actions of the kernel, modules and plugins as a tree of check boxes. setData fetches
 * GetAllModuleActions and rebuilds a private node tree, giving every node a running id.
 * repaintTree and setSelectedActions then hand that tree to the BGUCheckTree: the first keeps the
 * current ticks, the second works out the ticks from a given list of BGSActions.
 * getSelectedActions walks the same tree and turns each ticked leaf into a BGSAction of its
 * component id and action id. init must be called before setData so that the request names the
 * right module.
 */
package seltevo.billing.module.admin.bgsecure;

import seltevo.billing.module.admin.TransferManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.tree.BGUCheckTree;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.TreeNode;

/**
 * The actions of the kernel, the modules and the plugins (old action GetAllModuleActions) as a tree to tick;
 * a ticked action or service is a BGSAction (component id, action id).
 */
public class ActionsPanel
    extends JPanel
{
    private String module;
    private int moduleId;
    /**
     * Replaced only by a successful setData; until then it is an empty root, so the getters find
     * no actions.
     */
    private ActionNode root = new ActionNode( "Действия", null, null );
    private BGUCheckTree<ActionNode> tree = new BGUCheckTree<>( ActionNode.class, true );

    public ActionsPanel()
    {
        super( new GridBagLayout() );
        add( new JScrollPane( tree ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    public void init( String module, int moduleId )
    {
        this.module = module;
        this.moduleId = moduleId;
    }

    /**
     * Loads the action tree from the server.
     */
    public void setData()
    {
        Request request = new Request();
        request.setModule( module );
        request.setModuleId( moduleId );
        request.setAction( "GetAllModuleActions" );
        Document doc = TransferManager.getDocument( request );
        if( ClientUtils.checkStatus( doc ) )
        {
            ActionNode newRoot = new ActionNode( "Действия", null, null );
            // A one-element array lets the recursive fill advance a shared counter, and ids start
            // at 1. A component is numbered before its contents, but a group is numbered after its
            // own children: component "Kernel" gets 1, the two actions in its first group get 2
            // and 3, and that group gets 4.
            int[] ids = { 0 };
            // "//actions" matches actions elements at any depth. Each one becomes a top-level
            // component named by its title attribute, and its id attribute is passed down as mid
            // to every action under it.
            for( Element actions : XMLUtils.selectElements( doc, "//actions" ) )
            {
                ActionNode component = new ActionNode( actions.getAttribute( "title" ), null, null );
                component.setId( ++ids[0] );
                newRoot.children.add( component );
                fill( component, actions, actions.getAttribute( "id" ), ids );
            }
            // The new tree is assigned only after it is fully built, so a failed load keeps the
            // previous tree; the view is not refreshed here, which repaintTree or
            // setSelectedActions does.
            root = newRoot;
        }
    }

    private void fill( ActionNode parent, Element element, String mid, int[] ids )
    {
        NodeList list = element.getChildNodes();
        for( int i = 0; i < list.getLength(); i++ )
        {
            Node node = list.item( i );
            // Only element nodes matter, so whitespace text between tags is skipped.
            if( node.getNodeType() != Node.ELEMENT_NODE )
            {
                continue;
            }
            Element child = (Element)node;
            String name = child.getNodeName();
            ActionNode actionNode;
            // A group becomes an inner node filled recursively with the same mid, and action and
            // service elements become leaves; any other element is skipped and gets no id.
            if( "group".equals( name ) )
            {
                actionNode = new ActionNode( child.getAttribute( "title" ), null, null );
                fill( actionNode, child, mid, ids );
            }
            else if( "action".equals( name ) || "service".equals( name ) )
            {
                actionNode = new ActionNode( child.getAttribute( "title" ), mid, child.getAttribute( "id" ) );
            }
            else
            {
                continue;
            }
            actionNode.setId( ++ids[0] );
            parent.children.add( actionNode );
        }
    }

    /**
     * Shows the tree last loaded.
     */
    public void repaintTree()
    {
        // Ticks are kept by node id. Ids depend only on document order, so they still point to the
        // same nodes after a reload if the server's list has not changed.
        Set<Integer> checked = tree.getChecked();
        tree.setData( root, checked );
        tree.expand();
    }

    public List<BGSAction> getSelectedActions()
    {
        List<BGSAction> result = new ArrayList<>();
        collect( root, tree.getChecked(), result );
        return result;
    }

    private void collect( ActionNode node, Set<Integer> checked, List<BGSAction> result )
    {
        for( ActionNode child : node.children )
        {
            // Only nodes with an actionId are collected. Every other node is searched recursively,
            // so a ticked group adds nothing by itself, only through its ticked leaves.
            if( child.actionId != null )
            {
                if( checked.contains( child.getId() ) )
                {
                    BGSAction action = new BGSAction();
                    action.mid = child.mid;
                    action.actionID = child.actionId;
                    result.add( action );
                }
            }
            else
            {
                collect( child, checked, result );
            }
        }
    }

    public void setSelectedActions( List<BGSAction> actions )
    {
        // Matching goes through BGSAction's equals and hashCode.
        Set<BGSAction> selected = new HashSet<>( actions );
        Set<Integer> checked = new HashSet<>();
        mark( root, selected, checked );
        tree.setData( root, checked );
        tree.expand();
    }

    private void mark( ActionNode node, Set<BGSAction> selected, Set<Integer> checked )
    {
        for( ActionNode child : node.children )
        {
            if( child.actionId != null )
            {
                // This probe is built the same way collect builds its results, so a list taken
                // from getSelectedActions maps back to the same leaves.
                BGSAction action = new BGSAction();
                action.mid = child.mid;
                action.actionID = child.actionId;
                if( selected.contains( action ) )
                {
                    checked.add( child.getId() );
                }
            }
            else
            {
                mark( child, selected, checked );
            }
        }
    }

    /**
     * A component, a group, or an action to tick (it has the component's id and its own).
     */
    public static class ActionNode
        extends Id
        implements TreeNode<ActionNode>, GuiTitlable
    {
        private final String title;
        private final String mid;
        private final String actionId;
        private final List<ActionNode> children = new ArrayList<>();

        ActionNode( String title, String mid, String actionId )
        {
            this.title = title;
            this.mid = mid;
            this.actionId = actionId;
        }

        /** None for an action, so that the check tree (children counting) shows it ticked only when it is. */
        @Override
        public List<ActionNode> getChildren()
        {
            return actionId != null ? null : children;
        }

        @Override
        public String getGuiTitle()
        {
            return title;
        }

        @Override
        public String toString()
        {
            return title;
        }
    }
}
