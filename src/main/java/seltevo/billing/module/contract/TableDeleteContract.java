/*
 * Read-only, single-selection table with six columns, filled with one row per XML child element.
 * Each row holds the id, name, period, comment and two parameter values. getDefaultModel exposes
 * the model for reading rows by index. The column order matches the indexes RuleEditor.edit reads:
 * 1 name, 2 period, 3 comment, 5 group mask.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.common.table.BGTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.XMLUtils;

public class TableDeleteContract extends BGTable
{
	public TableDeleteContract(int type)
	{
		tableModel = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				boolean edit;

				edit = false;

				return edit;
			}
		};
		
		setModel(tableModel);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableModel.setColumnCount(6);
		
		// The ID, limit and group columns get all-zero size arguments, while their values stay in
		// the model for row lookups.
		setColumnProperties(0, "ID", 0, 0, 0);
		setColumnProperties(1, "Название", 150, 150, 150);
		setColumnProperties(2, "Период", 150, 150, 150);
		setColumnProperties(3, "Комментарий", -1, -1, -1);
		setColumnProperties(4, "Ограничение", 0, 0, 0);
		setColumnProperties(5, "Группа", 0, 0, 0);
	}

	public void setRowData(int type, Node nodeRows, Hashtable<?, ?> servicesName)
	{
		// Removes rows one at a time from the top until the model is empty.
		while(tableModel.getRowCount() > 0)
			tableModel.removeRow(0);
		
		Element item;
		
		if(nodeRows != null && nodeRows.hasChildNodes())
		{
			for(Iterator<Element> it = XMLUtils.elements(nodeRows.getChildNodes()).iterator(); it.hasNext();)
			{
				item = it.next();

				Vector<String> rowData = new Vector<String>();

				// Missing attributes default to "0", except the dates, which default to empty.
				rowData.addElement(XMLUtils.getAttribute(item, "id", "0"));
																						
				rowData.addElement(XMLUtils.getAttribute(item, "name", "0"));
				// The period joins both dates with " - "; two missing dates give just " - ".
				rowData.addElement(XMLUtils.getAttribute(item, "date1", "") + " - " + XMLUtils.getAttribute(item, "date2", ""));
				rowData.addElement(XMLUtils.getAttribute(item, "comment", "0"));				
				rowData.addElement(XMLUtils.getAttribute(item, "param1", "0"));
				rowData.addElement(XMLUtils.getAttribute(item, "param2", "0"));
				
				
				tableModel.addRow(rowData);
			}
		}
	}
	
	public DefaultTableModel getDefaultModel()
	{
		return tableModel;
	}
}
