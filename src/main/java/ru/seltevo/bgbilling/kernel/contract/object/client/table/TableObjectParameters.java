/*
 * Three-column table of contract object parameters: the row object shown as its title, the value,
 * and a history button. Only the value column can be edited, and only for rows whose type code is
 * TEXT or BOOLEAN. The value column renders and edits through MultiRenderer and MultiEditor; the
 * history column uses button renderer and editor classes. setRowsData clears every row and
 * rebuilds the table from the DTO list.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client.table;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.common.table.ButtonTableCellEditor;

import java.util.List;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import ru.seltevo.bgbilling.client.common.table.renderer.ButtonTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class TableObjectParameters extends BGTable {

	private DefaultTableModel tableModel = null;

	public TableObjectParameters() {
		tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Column 0 holds the ObjectParameterTableRow itself, so the model can recover the
				// parameter type for any row.
				ObjectParameterTableRow row = (ObjectParameterTableRow) getValueAt(rowIndex, 0);
				int pt = row.getParameterType();
				return columnIndex == 1 && (pt == EntitySpecAttrType.TEXT.getCode() ||
						pt == EntitySpecAttrType.BOOLEAN.getCode());
			}
		};
		this.setModel(tableModel);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The three columns must exist before setColumnProperties and getColumnModel below address
		// them by index.
		tableModel.setColumnCount(3);
		setColumnProperties(0, "Параметр", 100, 200, 300).setCellRenderer(HorizontalAlignmentTableCellRenderer.LEFT());
		setColumnProperties(1, "Значение", 200, -1, -1);
		setColumnProperties(2, " ", 20, 20, 20);

		TableColumn column = getColumnModel().getColumn(1);
		column.setCellRenderer(new MultiRenderer());
		column.setCellEditor(new MultiEditor());
		column = getColumnModel().getColumn(2);
		column.setCellEditor(new ButtonTableCellEditor());
		column.setCellRenderer(new ButtonTableCellRenderer());
	}

	public void setRowsData(List<ContractObjectParameterDTO> parameters) {

		// Rows are removed from the front until none are left, so an empty list passed to
		// setRowsData leaves an empty table.
		while (tableModel.getRowCount() > 0)
			tableModel.removeRow(0);

		for (ContractObjectParameterDTO parameterDTO : parameters) {

			ObjectParameterTableRow row = new ObjectParameterTableRow(
					parameterDTO.getParameterId(), parameterDTO.getTypeId(), parameterDTO.getTitle(),
					parameterDTO.getValue(), parameterDTO.getHistory());

			Vector<Object> rowData = new Vector<Object>();
			rowData.addElement(row);
			// Column 1 gets the converted value, a Boolean for type 3 and a String otherwise,
			// which decides what MultiEditor offers for that cell.
			rowData.addElement(row.getValue());
			rowData.addElement(row.getHistoryValue());
			tableModel.addRow(rowData);
		}
	}
}
