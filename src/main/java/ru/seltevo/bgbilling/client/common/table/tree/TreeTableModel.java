/*
 * A Swing TreeModel extended with column names, column types and per-node cell access, so one
 * model can feed both the tree column and the other table columns; init receives the JTree it
 * backs.
 */
package ru.seltevo.bgbilling.client.common.table.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel{

	public void init( JTree tree );

	public int getColumnCount();

	public String getColumnName( int column );

	public Class<?> getColumnClass( int column );

	public Object getValueAt( Object node, int column );

	public boolean isCellEditable( Object node, int columnIndex );

	public void setValueAt( Object aValue, Object node, int column );
}
