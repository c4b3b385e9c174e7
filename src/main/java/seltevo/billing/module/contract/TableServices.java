/*
 * Read-only, single-selection table with four columns. It lists the child elements of an XML node
 * that belong to one module id. Each row shows the id, a service name looked up in a map, the
 * validity period and the comment.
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

public class TableServices extends BGTable
{
	public TableServices()
	{
		tableModel = new DefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int c)
			{
				// Delegates to the base class, so every column reports Object.
				return super.getColumnClass(c);
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{	
				return false;
			}
		};
		
		setModel(tableModel);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableModel.setColumnCount(4);
		
		setColumnProperties(0, "ID", 0, 0, 0);
		setColumnProperties(1, "Наименование", 100, 250, 300);
		setColumnProperties(2, "Период действия", 100, 150, 150);
		setColumnProperties(3, "Комментарий", 100, -1, -1);
	}
	
	public void setData(Node rows, Hashtable<String, String> servicesName, String mid)
	{
		// Clears first, so a null node, a node without children or a null mid leaves the table
		// empty.
		removeRows();

		Element item;
		
		if(rows != null && rows.hasChildNodes() && mid != null)
		{
			for(Iterator<Element> it = XMLUtils.elements(rows.getChildNodes()).iterator(); it.hasNext();)
			{
				item = it.next();

				// Lists only elements whose mid attribute equals mid; a missing attribute compares
				// as "0".
				if (!mid.equals(XMLUtils.getAttribute(item, "mid", "0")))
					continue;

				Vector<String> rowData = new Vector<String>();

				rowData.addElement(XMLUtils.getAttribute(item, "id", "0"));

				// sid defaults to empty; a name missing from servicesName shows the fallback label
				// instead.
				String sid = XMLUtils.getAttribute(item, "sid", "");				
				rowData.addElement(servicesName.containsKey(sid) ? servicesName.get(sid) : "значение не определено");				
				// The period is date1 and date2 joined by " - ", each empty if missing.
				rowData.addElement(XMLUtils.getAttribute(item, "date1", "") + " - " + XMLUtils.getAttribute(item, "date2", ""));				
				rowData.addElement(XMLUtils.getAttribute(item, "comment", ""));				
				
				tableModel.addRow(rowData);
			}
		}
	}
}
