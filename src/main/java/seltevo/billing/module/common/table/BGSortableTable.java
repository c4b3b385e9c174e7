/*
 * Lets the table header drive sorting without sorting rows locally. Each sortable column gets a
 * comparator that treats every pair as equal, so the row sorter does not change row order. After
 * each header click, listeners receive a "sorted" action event and can reorder the data using the
 * column's order name from getSortColumnName. setSorting takes one XML element per column and
 * relies on the rowSorter, tableHeader, columnModel and click counters inherited from BGTable.
 */
package seltevo.billing.module.common.table;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.common.XMLUtils;

public class BGSortableTable extends BGTable
{
	protected volatile Vector<ActionListener> sortListeners = new Vector<ActionListener>();
	
	@Override
	protected void setSorting(NodeList list) 
	{
		if (rowSorter != null)
		{				
			// List position i is taken as column index i, so the XML elements must be in the same
			// order as the table columns.
			for (int i=0; i < list.getLength(); i++)
			{
				Element columnElement = (Element)list.item(i);
				String orderName = XMLUtils.getAttribute(columnElement, "ordername", null);
				if (orderName == null)
					// столбец не сортируем
					rowSorter.setSortable(i, false);
 				else 
 				{
 					rowSorter.setComparator(i, getComparator(null));
 					SortTableHeaderRenderer renderer = new SortTableHeaderRenderer();
 					renderer.setFont(tableHeader.getFont().deriveFont(Font.BOLD));
					columnModel.getColumn(i).setHeaderRenderer(renderer);
					// The column identifier must be a BGTableColumn, because that object stores
					// the order name later returned by getSortColumnName.
					BGTableColumn column = (BGTableColumn)columnModel.getColumn(i).getIdentifier();
					column.setColumnOrderName(orderName);
 				}				 				 				 
			}
			
			tableHeader.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent e)
				{
					try
					{
						int column = tableHeader.columnAtPoint(e.getPoint());						
						
						if (! rowSorter.isSortable(column)) return;
						
						// Trace: a click on a new column resets the counter to -1, toggles the
						// sorter, and ends with the counter at 0. Further clicks on the same
						// column raise it to 1. A click at 1 clears the sort keys and sets it to
						// 2. A click at 2 forces ascending and resets it to 0.
						if (lastClickedColumn == -1 || lastClickedColumn != column)
						{
							sortClicks = -1;
							rowSorter.toggleSortOrder(column);
						}
						lastClickedColumn = column;
									
						// The third click on the same column restarts at ascending.
						if (sortClicks == 2)
						{
							RowSorter.SortKey sk = new RowSorter.SortKey(column, SortOrder.ASCENDING);
							List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(1);
							sortKeys.add(sk);
							rowSorter.setSortKeys(sortKeys);
							sortClicks = 0;
							fireSortEvent(new ActionEvent(null, 0, "sorted"));
							return;
						}					
						
						if (sortClicks == 1) rowSorter.setSortKeys(null);						
						sortClicks++;	
						fireSortEvent(new ActionEvent(null, 0, "sorted"));
					}
					catch(Exception e1){}
				}				
			});
		}			
	}
	
	/**
	 * Returns the order name of the primary sort key's column, or "" when nothing is sorted.
	 */
	public String getSortColumnName()
	{
		List<? extends RowSorter.SortKey> sortKeys = rowSorter.getSortKeys();
		if (sortKeys != null && sortKeys.size() > 0)
		{
			return ((BGTableColumn)columnModel.getColumn(sortKeys.get(0).getColumn()).getIdentifier()).getColumnOrderName();
		}
		else return "";
	}

	/**
	 * The type argument is ignored; the returned comparator reports 0 for all pairs, leaving the
	 * ordering to the listeners.
	 */
	@Override
	protected Comparator<?> getComparator(String type)
	{
		Comparator<String> fakeComparator = new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return 0;
			}
		};
		return fakeComparator;
	}
	
	public synchronized void addSortListener(ActionListener l)
	{
		sortListeners.add(l);
	}
	
	public synchronized void removeSortListener(ActionListener l)
	{
		sortListeners.remove(l);
	}
	
	/**
	 * Every event has a null source and the command "sorted", so listeners learn only that the
	 * sort state changed.
	 */
	protected void fireSortEvent(ActionEvent sortEvent)
	{
		for (ActionListener l : sortListeners)
			l.actionPerformed(sortEvent);
	}
}
