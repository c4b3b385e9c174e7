/*
 * Builds a tree-table model from an XML DOM: load walks the element children of a node, turns each
 * one into a typed tree node through the supplied factory and hangs it under the root. The model
 * works through the JTreeTable renderer tree that init must hand in before any load, expand or
 * selection call, since all of them use it. Nodes are matched by their integer id, so after each
 * reload the earlier expanded paths and selection are found again by id among the new nodes.
 */
package ru.seltevo.bgbilling.client.common.table.tree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class DefaultTreeTableModel<N extends TreeNode<N>> extends AbstractTreeTableModel
{
    protected String cNames[] = new String[0];
    protected Class<?> cTypes[] = new Class[0];

    /**
     * Set only by init and null until then.
     */
    protected JTreeTable.TreeTableCellRenderer tree = null;
    protected GetTreeNodeFromElement<N> getTreeNodeFromElement;

	public DefaultTreeTableModel(final TreeNode root, String[] cNames, Class<?>[] cTypes, GetTreeNodeFromElement<N> getTreeNodeFromElement)
	{
		super( root );

        this.getTreeNodeFromElement = getTreeNodeFromElement;

        this.cNames = cNames;
        this.cTypes = cTypes;
	}

	@Override
    public int getColumnCount()
	{
		return cNames.length;
	}

	@Override
    public String getColumnName( int column )
	{
		// The bound is checked against cTypes, so cNames must be at least as long as cTypes.
		return column >= 0 && column < cTypes.length ? cNames[column] : null;
	}

	@Override
    public Class<?> getColumnClass( int column )
	{
		return column >= 0 && column < cTypes.length ? cTypes[column] : null;
	}

	@Override
    public void init( JTree tree )
	{
		this.tree = (JTreeTable.TreeTableCellRenderer)tree;
		tree.setRootVisible( true );
	}

	@SuppressWarnings("rawtypes")
	@Override
    public boolean isCellEditable( Object node, int column )
	{
		// The root row is never editable; other nodes follow the base model.
		if( node == root ){
			return false;
		}else{
			return super.isCellEditable( node, column );
		}
	}

    protected N getFromElement(Element el){
        return getTreeNodeFromElement.getFromElement(el);
    }

	@SuppressWarnings("rawtypes")
	protected TreeNode getById( int id )
	{
		// The root is checked first, then its descendants depth-first in pre-order. With duplicate
		// ids the first match in that order wins, and null means no node has the id.
		if( id == root.id ){
			return root;
		}else{
			return getById( id, root.child );
		}
	}

	protected TreeNode<?> getById( int id, List<TreeNode> nodes )
	{
		if( nodes != null ){
			for( TreeNode node : nodes ){
				if( id == node.id ){
					return node;
				}else{
					TreeNode<?> result = getById( id, node.child );
					if( result != null ){
						return result;
					}
				}
			}
		}
		return null;
	}

	@Override
    public void load( Object el )
	{
		// Expanded paths are read before the tree is cleared, because they point at the old nodes
		// that clear detaches.
		Enumeration<TreePath> e = tree.getExpandedDescendants( new TreePath( root ) );
		root.clear();
		tree.clearToggledPaths();
		if( el instanceof Node ){
			loadNode( root, (Node)el );
			// Marking the root as loaded makes getChildCount report the real number of its
			// children instead of at most one.
			root.loaded = true;
			if( root != null ){
				TreePath path = new TreePath( getPathToRoot( root ) );
				tree.expandPath( path );
				tree.setSelectionPath( path );
			}
			if( e != null ){
				// Each old expanded node is looked up by id in the new tree and expanded again;
				// ids that no longer exist are skipped.
				while( e.hasMoreElements() ){
                    TreePath t = e.nextElement();
					@SuppressWarnings("rawtypes")
					TreeNode node = getById( ((TreeNode)t.getLastPathComponent()).id );
					if( node != null ){
						tree.expandPath( new TreePath( getPathToRoot( node ) ) );
					}
				}
			}
		}else{
			throw new IllegalArgumentException();
		}
	}

	public void load( Object el, String selected, boolean firstChild )
	{
		// The selection is saved and cleared before the reload, because the saved paths refer to
		// nodes that the reload replaces.
		TreePath[] selectedPaths = tree.getSelectionPaths();
		tree.clearSelection();

        load(el);

		// An explicit id wins over the saved selection. With firstChild set, that node's first
		// child is selected instead, and nothing is selected when the node is a leaf.
		if( selected != null ){
            int _id = Utils.parseInt(selected);
			TreeNode<?> node = getById( _id );
			if( node != null ){
				if( firstChild ){
					if( !node.isLeaf() ){
						TreePath t = new TreePath( getPathToRoot( node.getChild( 0 ) ) );
						tree.expandPath( t );
						tree.setSelectionPath( t );
					}
				}else{
					TreePath t = new TreePath( getPathToRoot( node ) );
					tree.expandPath( t );
					tree.setSelectionPath( t );
				}
			}
		}else if( selectedPaths != null && selectedPaths.length > 0 ){
			// Each node found replaces the previous selection, so only the last saved path that
			// still exists ends up selected.
			for( TreePath t : selectedPaths ){
				TreeNode<?> node = getById( ((TreeNode<?>)t.getLastPathComponent()).id );
				if( node != null ){
					tree.setSelectionPath( new TreePath( getPathToRoot( node ) ) );
				}
			}
		}
		tree.updateUI();
	}

	public void expandAndSelectFirstChild( String id ){
        int _id = Utils.parseInt(id);
		TreeNode<?> node = getById( _id );
		if( node != null && !node.isLeaf() ){
			TreePath t = new TreePath( getPathToRoot( node.getChild( 0 ) ) );
			tree.expandPath( t );
			tree.setSelectionPath( t );
		}
	}

	public void expandAndSelect( String id ){
        int _id = Utils.parseInt(id);
		TreeNode<?> node = getById( _id );
		if( node != null ){
			TreePath t = new TreePath( getPathToRoot( node ) );
			tree.expandPath( t );
			tree.setSelectionPath( t );
		}
	}

	public void expand( N node ){
		if( node != null ){
			TreePath t = new TreePath( getPathToRoot( node ) );
			if( !tree.isExpanded( t ) ){
				tree.expandPath( t );
			}
		}
	}

	protected void loadNode( TreeNode<N> n, Node el )
	{
		// Only element children become nodes; text and comment nodes are skipped. Each child's
		// subtree is built before the child is attached to its parent.
		for( Node node = el.getFirstChild(); node != null; node = node.getNextSibling() ){
			if( node.getNodeType() == Node.ELEMENT_NODE ){
                N child = getFromElement( (Element)node );
				loadNode( child, node );
				n.addChild( child );
			}
		}
	}

	public N getSelectedNode(){
		TreePath path = tree.getSelectionPath();
		return path != null ? (N)path.getLastPathComponent() : null;
	}

	public List<N> getSelectedNodes(){
		List<N> result = new ArrayList<N>();
		TreePath[] path = tree.getSelectionPaths();
		// no selection yields null
		if( path != null ){
			for (TreePath t : path) {
				result.add((N) t.getLastPathComponent());
			}
		}
		return result;
	}

	public String getSelectedId(){
		TreePath path = tree.getSelectionPath();
		TreeNode<?> node = path != null ? (TreeNode<?>)path.getLastPathComponent() : null;
		// A selected root counts as no selection here and gives null.
		return node != null && node != root ? String.valueOf( node.id ) : null;
	}

	public String getSelectedId( Component comp, String msg ){
		TreePath path = tree.getSelectionPath();
		TreeNode<?> node = path != null ? (TreeNode<?>)path.getLastPathComponent() : null;
		// The message appears only when nothing is selected; a selected root returns null without
		// a message.
		if( node == null ){
			ClientUtils.showErrorMessageDialog(msg );
		}
		return node != null && node != root ? String.valueOf( node.id ) : null;
	}

	public int getSelectedIdInt(){
		TreePath path = tree.getSelectionPath();
		TreeNode<?> node = path != null ? (TreeNode<?>)path.getLastPathComponent() : null;
		// Unlike getSelectedId, a selected root yields its own id; -1 means nothing is selected.
		return node != null ? node.id : -1;
	}

	public void expandAll( Set<Integer> exclude ){
		expandAll( exclude, root.child );
	}

	protected void expandAll( Set<Integer> exclude, List<TreeNode> nodes ){
		if( nodes != null ){
			for( TreeNode node : nodes ){
				// An excluded node is neither expanded nor descended into, so its whole subtree
				// stays as it is. Leaves are never expanded.
				if( exclude != null && exclude.contains( node.id ) ){
					continue;
				}
				if( !node.isLeaf() ){
					tree.expandPath( new TreePath( getPathToRoot( node ) ) );
					expandAll( exclude, node.child );
				}
			}
		}
	}

    public interface GetTreeNodeFromElement<N>{
        N getFromElement(Element el);
    }
}
