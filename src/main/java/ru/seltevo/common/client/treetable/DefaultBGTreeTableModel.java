/*
 * Adapts a node tree to both TreeModel and the table model. Tree navigation goes through the
 * abstract getChildren, while table rows, values and selection are resolved through the JTree that
 * the tree table registers with setTree. Row i of the table is row i of that tree, so the row
 * count follows expansion and is 0 until a tree is set. Tree events go to registered
 * TreeModelListeners and are followed by a full table refresh.
 */
package ru.seltevo.common.client.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.table.BasicBGTableModel;

/**
 * Модель дерева-таблицы: дерево узлов N (дети - getChildren) и колонки BasicBGTableModel;
 * строки таблицы - видимые узлы дерева AbstractBGUTreeTable, первая колонка - само дерево.
 */
public abstract class DefaultBGTreeTableModel<N> extends BasicBGTableModel<N> implements TreeModel
{
	/**
	 * Root node; null means an empty tree.
	 */
	protected N root = null;
	private JTree tree = null;
	private final EventListenerList treeListeners = new EventListenerList();

	public DefaultBGTreeTableModel( String name )
	{
		super( name );
	}

	public DefaultBGTreeTableModel( String name, Class<N> clazz )
	{
		super( name, clazz );
	}

	/**
	 * Children of a node in display order; a null result counts as no children.
	 */
	protected abstract List<N> getChildren( Object parent );

	/**
	 * Дерево, отображающее модель (задает таблица).
	 */
	protected JTree getTree()
	{
		return tree;
	}

	void setTree( JTree tree )
	{
		this.tree = tree;
	}

	public void setData( N root )
	{
		this.root = root;
		// A null root sends the event with a null path; the table is refreshed in both cases.
		fireTreeStructureChanged( this, root != null ? new Object[] { root } : null, null, null );
	}

	/**
	 * Иконка узла в дереве; null - по умолчанию.
	 */
	public Icon getIcon( N node )
	{
		return null;
	}

	@Override
	public Object getRoot()
	{
		return root;
	}

	@Override
	public Object getChild( Object parent, int index )
	{
		// index must be below getChildCount for the parent.
		return getChildren( parent ).get( index );
	}

	@Override
	public int getChildCount( Object parent )
	{
		List<N> children = getChildren( parent );
		return children != null ? children.size() : 0;
	}

	@Override
	public boolean isLeaf( Object node )
	{
		// Leaf status is found by fetching the children, so a node is a leaf exactly when it has
		// none.
		return getChildCount( node ) == 0;
	}

	@Override
	public int getIndexOfChild( Object parent, Object child )
	{
		List<N> children = parent != null ? getChildren( parent ) : null;
		// Returns -1 for a null parent or when the child is not in the list; indexOf compares with
		// equals.
		return children != null ? children.indexOf( child ) : -1;
	}

	/**
	 * Edits made through the tree are ignored; table values change through setValueAt.
	 */
	@Override
	public void valueForPathChanged( TreePath path, Object newValue )
	{
	}

	@Override
	public void addTreeModelListener( TreeModelListener l )
	{
		treeListeners.add( TreeModelListener.class, l );
	}

	@Override
	public void removeTreeModelListener( TreeModelListener l )
	{
		treeListeners.remove( TreeModelListener.class, l );
	}

	protected void fireTreeStructureChanged( Object source, Object[] path, int[] childIndices, Object[] children )
	{
		TreeModelEvent e = new TreeModelEvent( source, path, childIndices, children );
		for( TreeModelListener l : treeListeners.getListeners( TreeModelListener.class ) )
			l.treeStructureChanged( e );
		// Table rows are derived from the tree, so every tree event is followed by a full table
		// refresh.
		fireTableDataChanged();
	}

	protected void fireTreeNodesChanged( Object source, Object[] path, int[] childIndices, Object[] children )
	{
		TreeModelEvent e = new TreeModelEvent( source, path, childIndices, children );
		for( TreeModelListener l : treeListeners.getListeners( TreeModelListener.class ) )
			l.treeNodesChanged( e );
		fireTableDataChanged();
	}

	/**
	 * Узел строки row таблицы (видимые узлы дерева); null - нет такой строки.
	 */
	@SuppressWarnings("unchecked")
	public N nodeForRow( int row )
	{
		// Rows are tree rows; JTree returns null for a row outside 0..rowCount-1, which gives null
		// here.
		TreePath path = getTree() != null ? getTree().getPathForRow( row ) : null;
		return path != null ? (N)path.getLastPathComponent() : null;
	}

	@Override
	public int getRowCount()
	{
		return getTree() != null ? getTree().getRowCount() : 0;
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		try
		{
			N node = nodeForRow( rowIndex );
			return node != null ? getValue( node, columnIndex ) : null;
		}
		catch( BGException e )
		{
			// A value that fails to load shows as an empty cell.
			return null;
		}
	}

	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex )
	{
		N node = nodeForRow( rowIndex );
		// Rows with no node are ignored.
		if( node != null )
			setValue( node, columnIndex, aValue );
	}

	@Override
	@SuppressWarnings("unchecked")
	public N getSelectedRow()
	{
		// Follows the tree's selection, which the tree table keeps in step with table rows; when
		// several rows are selected, getSelectionPath gives the first path.
		TreePath path = getTree() != null ? getTree().getSelectionPath() : null;
		return path != null ? (N)path.getLastPathComponent() : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<N> getSelectedRows()
	{
		List<N> result = new ArrayList<>();
		TreePath[] paths = getTree() != null ? getTree().getSelectionPaths() : null;
		// Returns an empty list, never null, when nothing is selected or no tree is set.
		if( paths != null )
		{
			for( TreePath path : paths )
				result.add( (N)path.getLastPathComponent() );
		}
		return result;
	}
}
