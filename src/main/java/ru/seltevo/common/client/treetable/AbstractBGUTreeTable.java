/*
 * Shows a tree model as a table whose rows are the tree's visible rows. One JTree renders column 0
 * and is shifted so each cell shows its own tree row, while the model answers row counts and
 * values through the same tree. Mouse events on column 0 reach the tree through a cell editor that
 * never edits, expansion changes refire table data, and a shared selection model keeps tree paths
 * and table rows selected together.
 */
package ru.seltevo.common.client.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import ru.seltevo.common.client.table.AbstractBGUTable;

/**
 * Таблица-дерево: строки - видимые узлы модели DefaultBGTreeTableModel, первая колонка рисуется
 * деревом (раскрытие узлов щелчком по ней), выделение общее у дерева и таблицы.
 */
public class AbstractBGUTreeTable<C> extends AbstractBGUTable<C>
{
	private final TreeRenderer tree;
	private final DefaultBGTreeTableModel<?> treeModel;

	public AbstractBGUTreeTable( DefaultBGTreeTableModel<?> model )
	{
		super( model );
		treeModel = model;
		// Sorting is switched off because the model maps a table row index straight to the tree
		// row with the same number.
		setRowSorter( null );
		tree = new TreeRenderer( model );
		// The model reports 0 rows until it has a tree, so it is set before anything asks for
		// rows.
		model.setTree( tree );

		SelectionModel selection = new SelectionModel();
		tree.setSelectionModel( selection );
		// The table uses the list selection model that the tree selection model keeps in step with
		// its paths.
		setSelectionModel( selection.getListSelectionModel() );
		tree.addTreeExpansionListener( new TreeExpansionListener()
		{
			@Override
			public void treeExpanded( TreeExpansionEvent event )
			{
				// Expanding or collapsing changes the set of visible rows, so the whole table is
				// refreshed.
				model.fireTableDataChanged();
			}

			@Override
			public void treeCollapsed( TreeExpansionEvent event )
			{
				model.fireTableDataChanged();
			}
		} );
		// Tree rows and table rows must have the same height for the per-row shift in paint to
		// line up.
		if( getRowHeight() > 0 )
			tree.setRowHeight( getRowHeight() );
	}

	public JTree getTree()
	{
		return tree;
	}

	@Override
	public TableCellRenderer getCellRenderer( int row, int column )
	{
		return convertColumnIndexToModel( column ) == 0 ? tree : super.getCellRenderer( row, column );
	}

	@Override
	public TableCellEditor getCellEditor( int row, int column )
	{
		// A new editor is made each time; it forwards the click and never starts editing.
		return convertColumnIndexToModel( column ) == 0 ? new TreeEditor() : super.getCellEditor( row, column );
	}

	@Override
	public boolean isCellEditable( int row, int column )
	{
		// Column 0 reports itself editable so that JTable passes clicks there to
		// TreeEditor.isCellEditable.
		return convertColumnIndexToModel( column ) == 0 || super.isCellEditable( row, column );
	}

	/**
	 * Раскрывает все узлы.
	 */
	public void expand()
	{
		expand( Integer.MAX_VALUE );
	}

	/**
	 * Раскрывает узлы до глубины depth (1 - только корень).
	 */
	public void expand( int depth )
	{
		// getRowCount is read again on every step, so rows revealed by an expansion are visited
		// too. With depth 2, the root (path length 1) and its children (length 2) are expanded,
		// and the grandchildren stay collapsed.
		for( int row = 0; row < tree.getRowCount(); row++ )
		{
			TreePath path = tree.getPathForRow( row );
			if( path.getPathCount() <= depth )
				tree.expandRow( row );
		}
	}

	public void expandPath( TreePath path )
	{
		tree.expandPath( path );
	}

	public void setSelectionPath( TreePath path )
	{
		tree.setSelectionPath( path );
	}

	public void scrollPathToVisible( TreePath path )
	{
		int row = tree.getRowForPath( path );
		// -1 means the path is not shown, for example under a collapsed node, and then nothing
		// scrolls.
		if( row >= 0 )
			scrollRectToVisible( getCellRect( row, 0, true ) );
	}

	/**
	 * Дерево, рисующее в ячейке первой колонки одну свою строку.
	 */
	private class TreeRenderer extends JTree implements TableCellRenderer
	{
		/**
		 * Table row of the cell being painted; it is set just before paint.
		 */
		private int visibleRow;

		TreeRenderer( DefaultBGTreeTableModel<?> model )
		{
			super( model );
			setRootVisible( true );
			setCellRenderer( new DefaultTreeCellRenderer()
			{
				@Override
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
				{
					Object title;
					try
					{
						// The label comes from column 0 of the model; any failure there falls back
						// to the node itself.
						title = ((DefaultBGTreeTableModel)treeModel).getValue( value, 0 );
					}
					catch( Exception e )
					{
						title = value;
					}
					super.getTreeCellRendererComponent( tree, title, sel, expanded, leaf, row, hasFocus );
					Icon icon = ((DefaultBGTreeTableModel)treeModel).getIcon( value );
					if( icon != null )
						setIcon( icon );
					return this;
				}
			} );
		}

		@Override
		public void setBounds( int x, int y, int w, int h )
		{
			// The tree always spans the full table height from y 0, so its rows are laid out at
			// the same positions as the table's.
			super.setBounds( x, 0, w, AbstractBGUTreeTable.this.getHeight() );
		}

		@Override
		public void paint( Graphics g )
		{
			// Shifts the drawing up by row times row height so the matching tree row lands in the
			// cell; for row 3 with 20-pixel rows, the tree moves up 60 pixels.
			g.translate( 0, -visibleRow * getRowHeight() );
			super.paint( g );
		}

		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			// One tree instance draws every cell, so the background and row are reset on each
			// call.
			setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Щелчок по первой колонке передается дереву (раскрытие узла); ячейка не редактируется.
	 */
	private class TreeEditor extends AbstractCellEditor implements TableCellEditor
	{
		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
		{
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
				// x is shifted to the left edge of column 0. y is kept because the tree is as tall
				// as the table and its rows match the table rows.
				int x = me.getX() - getCellRect( 0, convertColumnIndexToView( 0 ), true ).x;
				tree.dispatchEvent( new MouseEvent( tree, me.getID(), me.getWhen(), me.getModifiersEx(), x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton() ) );
			}
			// Always false, so the table never enters edit mode; the tree handles the forwarded
			// click by itself.
			return false;
		}
	}

	/**
	 * Выделение дерева, отражаемое в выделение строк таблицы и обратно.
	 */
	private class SelectionModel extends DefaultTreeSelectionModel
	{
		/**
		 * Stops syncing in one direction from triggering syncing back in the other.
		 */
		private boolean updating = false;

		SelectionModel()
		{
			// listSelectionModel is the list model that DefaultTreeSelectionModel keeps for row
			// selection; changes made on the table side are copied back to tree paths here.
			listSelectionModel.addListSelectionListener( e -> {
				if( updating )
					return;
				updating = true;
				try
				{
					clearSelection();
					// Rows between the min and max index are checked one by one, and rows without
					// a tree path are skipped. An empty selection gives a min of -1, which ends
					// the loop at once.
					for( int row = listSelectionModel.getMinSelectionIndex(); row >= 0 && row <= listSelectionModel.getMaxSelectionIndex(); row++ )
					{
						if( listSelectionModel.isSelectedIndex( row ) && tree.getPathForRow( row ) != null )
							addSelectionPath( tree.getPathForRow( row ) );
					}
				}
				finally
				{
					updating = false;
				}
			} );
		}

		ListSelectionModel getListSelectionModel()
		{
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection()
		{
			if( updating )
				return;
			updating = true;
			try
			{
				// The superclass rewrites the list selection from the tree paths; the flag keeps
				// the listener above from copying that change back.
				super.resetRowSelection();
			}
			finally
			{
				updating = false;
			}
		}
	}
}
