/*
 * Builds a modeless dialog that lists the columns of a given table and lets the user hide or
 * restore each one through a checkbox. The constructor does all the work and shows the dialog
 * itself, and the dialog disposes itself as soon as it loses focus. Each row keeps the target
 * column's model index in a zero-width column, so a checkbox edit can find the matching
 * TableColumn through getColumn. When the target model is an AbstractBGTableModel, hiding
 * collapses the column's widths and records its index in the model's hidden set, and showing
 * restores widths from the model's limits.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ru.seltevo.common.client.table.AbstractBGTableModel;

class BGUTableColumnVisibility extends JDialog {
	
	/**
	 * Table whose columns are listed and hidden; the dialog's own list is the separate field
	 * below.
	 */
	private final JTable bgTable;
	private final JTable table = new JTable();
	
	public BGUTableColumnVisibility(JTable table, Window owner) {
		super(owner, "Видимость столбцов", Dialog.ModalityType.MODELESS);
		this.bgTable = table;
		initializate(table, owner);
	}
	
	private void initializate(JTable _table, Window owner) {
		final Dimension size = new Dimension(500, 200);
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setSize(size);
		// Disposing instead of hiding matters because the constructor builds a new dialog each
		// time, so nothing would reuse a hidden one.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container cont = _table.getParent();
		// Centering math example: a 900x400 viewport with the 500x200 dialog gives an offset of
		// (200, 100) from the viewport's screen origin.
		if (cont instanceof JViewport) {
			// если парентом является JViewport, то показывам диалог по центру таблицы
			final Point p = cont.getLocationOnScreen();
			final Dimension viewportSize = ((JViewport)cont).getSize();
			this.setLocation(p.x + (viewportSize.width - size.width) / 2, p.y + (viewportSize.height - size.height) / 2);
		} else {
			// иначе - по центру окна, где находится таблица
			final Point p = owner.getLocationOnScreen();
			final Dimension viewportSize = owner.getSize();
			this.setLocation(p.x + (viewportSize.width - size.width) / 2, p.y + (viewportSize.height - size.height) / 2);
		}
		// Closing on focus loss makes the dialog behave like a popup, so a click anywhere else
		// discards it.
		this.addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent e) {
				BGUTableColumnVisibility.this.dispose();
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
			}
		});
		// Rows are (model index, shown flag, header text); only the checkbox column is editable.
		final DefaultTableModel model = new DefaultTableModel() {
			@Override
			public Class<?> getColumnClass(int col) {
				Class c;
				switch (col) {
				case 0: 
					c = Integer.class;
					break;
				case 1:
					c = Boolean.class;
					break;
				default:
					c = String.class;
					break;
				}
				return c;
			}
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return columnIndex == 1;
			}
		};
		model.setColumnCount(3);
		table.setModel(model);
		table.getTableHeader().setVisible(true);
		TableColumnModel tableColumnModel = table.getColumnModel();
		// Zero min, preferred and max widths keep the model index in the row data without showing
		// it.
		TableColumn tableColumn = tableColumnModel.getColumn(0);
		tableColumn.setHeaderValue("N");
		tableColumn.setMinWidth(0);
		tableColumn.setPreferredWidth(0);
		tableColumn.setMaxWidth(0);
		tableColumn = tableColumnModel.getColumn(1);
		tableColumn.setHeaderValue("");
		tableColumn.setPreferredWidth(30);
		tableColumn.setMaxWidth(30);
		tableColumn = tableColumnModel.getColumn(2);
		tableColumn.setHeaderValue("Столбец");
		table.getColumnModel().getColumn(2).setPreferredWidth(370);
		table.revalidate();
		table.repaint();
		AbstractBGTableModel bgModel = null;
		if (bgTable.getModel() instanceof AbstractBGTableModel) {
			bgModel = (AbstractBGTableModel) bgTable.getModel();
		}
		Enumeration<TableColumn> columns = bgTable.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			final TableColumn column = columns.nextElement();
			final String header = (String)column.getHeaderValue();
			// Visible columns whose maximum width is zero are treated as internal by the model and
			// left out of the list.
			if (bgModel != null) {
				if (bgModel.getColumnMaxWidth(column.getModelIndex()) == 0 
						&& bgModel.isVisible(column.getModelIndex())) {
					// видимые столбцы с нулевой максимальной шириной пользователю не показываются
					continue;
				}
			}
			// Columns with no header text are skipped, since the user could not tell the rows
			// apart.
			if (header == null || header.length() == 0) {
				continue;
			}
			final Vector<Object> vector = new Vector<>();
			vector.add(Integer.valueOf(column.getModelIndex()));
			// Without an AbstractBGTableModel every row starts checked, and the listener below
			// then changes nothing on the target table.
			vector.add(Boolean.valueOf(bgModel == null || ! bgModel.getHideColumns().contains(Integer.valueOf(column.getModelIndex()))));
			vector.add(header);
			model.addRow(vector);
		}
		// The listener is added after the rows are filled, so populating the list does not trigger
		// it; addRow events would be ignored anyway because they do not carry column 1.
		model.addTableModelListener(new TableModelListener() {
			
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getColumn() == 1) {
					final int row = e.getFirstRow();
					if (bgTable.getModel() instanceof AbstractBGTableModel tableModel) {
						int column = (Integer)model.getValueAt(row, 0);
						TableColumn col = getColumn(column);
						if (Boolean.FALSE.equals(model.getValueAt(row, 1))) {
							// Min is zeroed first because Swing raises a new max up to the current
							// min, so setting max first would not collapse the column.
							col.setMinWidth(0);
							col.setPreferredWidth(0);
							col.setMaxWidth(0);
							tableModel.getHideColumns().add(column);
						} else {
							tableModel.getHideColumns().remove(column);
							// Max goes up before min and preferred because Swing clamps the
							// preferred width to the current max. For example, with model max -1,
							// min -1 and preferred 80 on a visible column, the result is max
							// Integer.MAX_VALUE, min 15 and preferred 80.
							int width = tableModel.getColumnMaxWidth(column);
							if (width >= 0 && tableModel.isVisible(column)) {
								col.setMaxWidth(width);
							} else {
								col.setMaxWidth(Integer.MAX_VALUE);
							}
							width = tableModel.getColumnMinWidth(column);
							if (width >= 0 && tableModel.isVisible(column)) {
								col.setMinWidth(width);
							} else {
								col.setMinWidth(15);
							}
							width = tableModel.getColumnPrefferedWidth(column);
							// A column the model marks invisible gets a fixed width of 100 instead
							// of its stored preferred width.
							if (! tableModel.isVisible(column)) {
								width = 100;
							}
							col.setPreferredWidth(width);
						}
					}
				}
			}
		});
		this.setLayout(new GridBagLayout());
		this.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.setVisible(true);
	}
	
	/**
	 * Maps a model index to the target table's view column by a linear scan, and returns null when
	 * no view column has that index.
	 */
	private TableColumn getColumn(int modelIndex) {
		TableColumnModel model = bgTable.getColumnModel();
		final int size = model.getColumnCount();
		for (int i = 0; i < size; i++) {
			final TableColumn col = model.getColumn(i);
			if (col.getModelIndex() == modelIndex) {
				return col;
			}
		}
		return null;
	}

}
