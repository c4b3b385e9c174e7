/*
 * A tree-table model that takes children, child indexes, leaf state and column values from
 * TreeNode objects, while subclasses supply the columns and the loading of data. Listeners are
 * held in an EventListenerList and told of changes through the two fire methods. clear uses the
 * structure-change event after emptying the root, so views rebuild everything below it.
 */
package ru.seltevo.bgbilling.client.common.table.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Основа модели дерева-таблицы над узлами TreeNode: структура дерева берется из узлов,
 * колонки задают наследники.
 */
@SuppressWarnings({ "rawtypes" })
public abstract class AbstractTreeTableModel implements TreeTableModel
{
	protected TreeNode root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel( TreeNode root )
	{
		this.root = root;
	}

	@Override
	public TreeNode getRoot()
	{
		return root;
	}

	@Override
	public Object getChild( Object parent, int index )
	{
		return ((TreeNode)parent).getChild( index );
	}

	@Override
	public int getChildCount( Object parent )
	{
		return ((TreeNode)parent).getChildCount();
	}

	@Override
	public boolean isLeaf( Object node )
	{
		// A node with the folder flag set is never a leaf, even with no children; other nodes
		// defer to their own isLeaf.
		return !((TreeNode)node).folder && ((TreeNode)node).isLeaf();
	}

	@Override
	public int getIndexOfChild( Object parent, Object child )
	{
		TreeNode p = (TreeNode)parent;
		// Gives -1 when the parent has no child list yet or does not hold the child, which is how
		// TreeModel marks an unknown child.
		return p.child != null ? p.child.indexOf( child ) : -1;
	}

	@Override
	public void valueForPathChanged( TreePath path, Object newValue )
	{
	}

	@Override
	public void init( javax.swing.JTree tree )
	{
	}

	/**
	 * Колонка с деревом редактируемая, чтобы щелчки по ней доходили до дерева.
	 */
	@Override
	public boolean isCellEditable( Object node, int column )
	{
		return getColumnClass( column ) == TreeTableModel.class;
	}

	@Override
	public Object getValueAt( Object node, int column )
	{
		return ((TreeNode)node).getValueAt( column );
	}

	@Override
	public void setValueAt( Object aValue, Object node, int column )
	{
	}

	/**
	 * Загрузка данных модели; наследники переопределяют.
	 */
	public void load( Object data )
	{
	}

	/**
	 * Очищает дерево, оставляя пустой корень.
	 */
	public void clear()
	{
		if( root != null )
		{
			root.clear();
			// The path holds only the root, and the indices and children are null, which means the
			// whole structure below the root changed.
			fireTreeStructureChanged( this, new Object[] { root }, null, null );
		}
	}

	public Object[] getPathToRoot( TreeNode node )
	{
		return node.getPath();
	}

	@Override
	public void addTreeModelListener( TreeModelListener l )
	{
		listenerList.add( TreeModelListener.class, l );
	}

	@Override
	public void removeTreeModelListener( TreeModelListener l )
	{
		listenerList.remove( TreeModelListener.class, l );
	}

	protected void fireTreeStructureChanged( Object source, Object[] path, int[] childIndices, Object[] children )
	{
		TreeModelEvent e = new TreeModelEvent( source, path, childIndices, children );
		// getListeners returns a new array, so a listener may remove itself while being notified.
		for( TreeModelListener l : listenerList.getListeners( TreeModelListener.class ) )
			l.treeStructureChanged( e );
	}

	protected void fireTreeNodesChanged( Object source, Object[] path, int[] childIndices, Object[] children )
	{
		TreeModelEvent e = new TreeModelEvent( source, path, childIndices, children );
		for( TreeModelListener l : listenerList.getListeners( TreeModelListener.class ) )
			l.treeNodesChanged( e );
	}
}
