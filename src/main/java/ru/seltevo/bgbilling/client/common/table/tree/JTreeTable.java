/*
 * A table whose tree column is painted by a JTree that shares the table's rows. The adapter model
 * maps table row n to the tree's visible row n and refires data changes when nodes expand or
 * collapse, or when the tree model changes. The renderer tree is shifted so that each cell shows
 * only its own row. A selection wrapper keeps one selection for the tree and the table. The editor
 * forwards mouse clicks on the tree column to the tree instead of editing, and row heights are
 * kept equal in both directions.
 */
package ru.seltevo.bgbilling.client.common.table.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Таблица, в колонке TreeTableModel.class которой отображается дерево; строки таблицы - видимые узлы дерева.
 */
public class JTreeTable extends JTable
{
	protected TreeTableCellRenderer tree;

	public JTreeTable( TreeTableModel treeTableModel )
	{
		super();
		// The tree must exist before the adapter model is set, because the adapter's constructor
		// registers an expansion listener on it.
		tree = new TreeTableCellRenderer( treeTableModel );
		super.setModel( new TreeTableModelAdapter( treeTableModel ) );

		// одно выделение на дерево и таблицу
		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		// The table uses the list selection model held inside the tree's selection model: tree
		// changes reach it through resetRowSelection, and table changes come back through the
		// wrapper's listener.
		tree.setSelectionModel( selectionWrapper );
		setSelectionModel( selectionWrapper.getListSelectionModel() );

		setDefaultRenderer( TreeTableModel.class, tree );
		setDefaultEditor( TreeTableModel.class, new TreeTableCellEditor() );

		setShowGrid( false );
		setIntercellSpacing( new Dimension( 0, 0 ) );
		// A tree with variable row heights reports 0 or less; fixed 18 px rows are then set, and
		// the overridden setRowHeight passes them on to the tree, because painting one tree row
		// per cell needs equal heights.
		if( tree.getRowHeight() < 1 )
			setRowHeight( 18 );

		// Called last, so the model gets a tree that is already wired to the table.
		treeTableModel.init( tree );
	}

	public JTree getTree()
	{
		return tree;
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		// JTable's constructor calls updateUI before the tree field is assigned, hence the null
		// check.
		if( tree != null )
			tree.updateUI();
		// The table takes the tree's colours and font, so the tree column and the other columns
		// look alike.
		LookAndFeel.installColorsAndFont( this, "Tree.background", "Tree.foreground", "Tree.font" );
	}

	/**
	 * Колонка дерева не редактируется как ячейка, поэтому рисуется без редактора.
	 */
	@Override
	public int getEditingRow()
	{
		return editingColumn >= 0 && getColumnClass( editingColumn ) == TreeTableModel.class ? -1 : editingRow;
	}

	@Override
	public void setRowHeight( int rowHeight )
	{
		super.setRowHeight( rowHeight );
		// The height check stops the table and the tree from calling each other's setRowHeight
		// without end.
		if( tree != null && tree.getRowHeight() != rowHeight )
			tree.setRowHeight( getRowHeight() );
	}

	/**
	 * Дерево, рисующее в ячейке таблицы одну свою строку.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer
	{
		protected int visibleRow;

		public TreeTableCellRenderer( TreeModel model )
		{
			super( model );
		}

		@Override
		public void updateUI()
		{
			super.updateUI();
			if( getCellRenderer() instanceof DefaultTreeCellRenderer )
			{
				DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)getCellRenderer();
				renderer.setTextSelectionColor( UIManager.getColor( "Table.selectionForeground" ) );
				renderer.setBackgroundSelectionColor( UIManager.getColor( "Table.selectionBackground" ) );
			}
		}

		@Override
		public void setRowHeight( int rowHeight )
		{
			// Non-positive heights, which mean variable row heights, are ignored, so the table
			// rows keep a fixed height.
			if( rowHeight > 0 )
			{
				super.setRowHeight( rowHeight );
				if( JTreeTable.this.getRowHeight() != rowHeight )
					JTreeTable.this.setRowHeight( getRowHeight() );
			}
		}

		@Override
		public void setBounds( int x, int y, int w, int h )
		{
			// The tree is laid out at y 0 over the full table height, so all of its rows exist;
			// paint then shifts it to show one row.
			super.setBounds( x, 0, w, JTreeTable.this.getHeight() );
		}

		@Override
		public void paint( Graphics g )
		{
			// Example: with a row height of 18 and visibleRow 3, drawing moves up 54 px, so the
			// cell shows tree row 3.
			g.translate( 0, -visibleRow * getRowHeight() );
			super.paint( g );
		}

		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
			// Remembered for paint, which the table calls on this component after it returns.
			visibleRow = row;
			return this;
		}

		/**
		 * Widens the protected JTree method to public, so other code can drop all expanded paths.
		 */
		@Override
		public void clearToggledPaths()
		{
			super.clearToggledPaths();
		}
	}

	/**
	 * Передает щелчки по колонке дерева самому дереву (раскрытие узлов), ячейку не редактирует.
	 */
	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int r, int c )
		{
			// The tree is never actually used as an editor, because isCellEditable below always
			// returns false.
			return tree;
		}

		@Override
		public Object getCellEditorValue()
		{
			return null;
		}

		@Override
		public boolean isCellEditable( EventObject e )
		{
			if( e instanceof MouseEvent )
			{
				MouseEvent me = (MouseEvent)e;
				// The search starts from the last column. The click's x is made relative to the
				// left edge of the tree column, and y is kept because the tree spans the table
				// from y 0. Example: if the tree column starts at x 120, a click at x 135 reaches
				// the tree at x 15.
				for( int counter = getColumnCount() - 1; counter >= 0; counter-- )
				{
					if( getColumnClass( counter ) == TreeTableModel.class )
					{
						tree.dispatchEvent( new MouseEvent( tree, me.getID(), me.getWhen(), me.getModifiersEx(),
							me.getX() - getCellRect( 0, counter, true ).x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton() ) );
						break;
					}
				}
			}
			// False keeps the table from starting an edit; the tree has already handled the
			// forwarded click.
			return false;
		}
	}

	/**
	 * Модель таблицы над видимыми строками дерева.
	 */
	protected class TreeTableModelAdapter extends AbstractTableModel
	{
		private final TreeTableModel treeTableModel;

		public TreeTableModelAdapter( TreeTableModel treeTableModel )
		{
			this.treeTableModel = treeTableModel;
			tree.addTreeExpansionListener( new TreeExpansionListener()
			{
				@Override
				public void treeExpanded( TreeExpansionEvent event )
				{
					// Expanding or collapsing changes the number of visible rows, so table data is
					// refired at once.
					fireTableDataChanged();
				}

				@Override
				public void treeCollapsed( TreeExpansionEvent event )
				{
					fireTableDataChanged();
				}
			} );
			treeTableModel.addTreeModelListener( new TreeModelListener()
			{
				@Override
				public void treeNodesChanged( TreeModelEvent e )
				{
					// Deferred so that the tree, which also listens to this model, has rebuilt its
					// rows before the table reads them.
					delayedFireTableDataChanged();
				}

				@Override
				public void treeNodesInserted( TreeModelEvent e )
				{
					delayedFireTableDataChanged();
				}

				@Override
				public void treeNodesRemoved( TreeModelEvent e )
				{
					delayedFireTableDataChanged();
				}

				@Override
				public void treeStructureChanged( TreeModelEvent e )
				{
					delayedFireTableDataChanged();
				}
			} );
		}

		@Override
		public int getColumnCount()
		{
			return treeTableModel.getColumnCount();
		}

		@Override
		public String getColumnName( int column )
		{
			return treeTableModel.getColumnName( column );
		}

		@Override
		public Class<?> getColumnClass( int column )
		{
			return treeTableModel.getColumnClass( column );
		}

		@Override
		public int getRowCount()
		{
			// The tree's count of visible rows, which changes as nodes expand and collapse.
			return tree.getRowCount();
		}

		protected Object nodeForRow( int row )
		{
			TreePath treePath = tree.getPathForRow( row );
			// A row outside the tree's visible rows gives null, and the accessors below then
			// return null or do nothing.
			return treePath != null ? treePath.getLastPathComponent() : null;
		}

		@Override
		public Object getValueAt( int row, int column )
		{
			Object node = nodeForRow( row );
			return node != null ? treeTableModel.getValueAt( node, column ) : null;
		}

		@Override
		public boolean isCellEditable( int row, int column )
		{
			Object node = nodeForRow( row );
			return node != null && treeTableModel.isCellEditable( node, column );
		}

		@Override
		public void setValueAt( Object value, int row, int column )
		{
			Object node = nodeForRow( row );
			if( node != null )
				treeTableModel.setValueAt( value, node, column );
		}

		protected void delayedFireTableDataChanged()
		{
			// Runs on a later turn of the event thread.
			SwingUtilities.invokeLater( this::fireTableDataChanged );
		}
	}

	/**
	 * Выделение дерева, отражаемое в выделение строк таблицы и обратно.
	 */
	protected class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
	{
		protected boolean updatingListSelectionModel;

		public ListToTreeSelectionModelWrapper()
		{
			// Changes in the table's selection are copied into tree paths.
			getListSelectionModel().addListSelectionListener( e -> updateSelectedPathsFromSelectedRows() );
		}

		ListSelectionModel getListSelectionModel()
		{
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection()
		{
			// The flag prevents re-entry: super.resetRowSelection updates the list model, whose
			// listener would otherwise call updateSelectedPathsFromSelectedRows back.
			if( !updatingListSelectionModel )
			{
				updatingListSelectionModel = true;
				try
				{
					super.resetRowSelection();
				}
				finally
				{
					updatingListSelectionModel = false;
				}
			}
		}

		protected void updateSelectedPathsFromSelectedRows()
		{
			if( !updatingListSelectionModel )
			{
				updatingListSelectionModel = true;
				try
				{
					// Example: with rows 2 and 5 selected, min is 2 and max is 5; rows 2 to 5 are
					// checked, and only the paths of rows 2 and 5 are added.
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					// The flag is already set here, so the list reset that clearing triggers is
					// skipped by resetRowSelection.
					clearSelection();
					if( min != -1 && max != -1 )
					{
						for( int row = min; row <= max; row++ )
						{
							if( listSelectionModel.isSelectedIndex( row ) )
							{
								TreePath path = tree.getPathForRow( row );
								if( path != null )
									addSelectionPath( path );
							}
						}
					}
				}
				finally
				{
					updatingListSelectionModel = false;
				}
			}
		}
	}
}
