/*
 * Non-modal popup that lists the table's titled columns with a checkbox each and hides or restores
 * a column when its checkbox changes. Hiding first saves the current preferred width in slot 3 of
 * the column's width array, then sets the minimum, preferred and maximum widths to zero. Showing
 * restores the maximum from slot 2 and the minimum from slot 0, then the preferred width from slot
 * 3. The dialog centres itself, closes when it loses focus, and becomes visible at the end of
 * construction.
 */
package seltevo.billing.module.common.table;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import ru.seltevo.bgbilling.client.BGClientBase;

public class BGTableColumnVisibility extends JDialog
{
	private final BGTable bgTable;
	private final JTable table = new JTable();
	
	public BGTableColumnVisibility(BGTable table)
	{
		// The owner is the option-pane root frame, and the final false makes the dialog non-modal.
		super(JOptionPane.getRootFrame(), "Видимость столбцов", false);
		this.bgTable = table;
		initializate(table);
	}

	private void initializate(BGTable _table)
	{
		Dimension size = new Dimension(500, 200);
		setPreferredSize(size);
		setMinimumSize(size);
		setSize(size);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// When the table sits in a scroll pane its parent is the viewport, and the dialog centres
		// over that; otherwise it centres over the main client frame.
		Container cont = _table.getParent();
		if(cont instanceof JViewport)
		{
			Point p = cont.getLocationOnScreen();
			Dimension viewportSize = ((JViewport)cont).getSize();
			// Example: a 700x400 viewport at (100,100) places the 500x200 dialog at (200,200).
			setLocation(p.x + (viewportSize.width-size.width)/2, p.y + (viewportSize.height-size.height)/2);
		}
		else
		{
			Point p = BGClientBase.getFrame().getLocationOnScreen();
			Dimension viewportSize = BGClientBase.getFrame().getSize();
			setLocation(p.x + (viewportSize.width-size.width)/2, p.y + (viewportSize.height-size.height)/2);
		}
		
		// Clicking anywhere outside the dialog disposes it, so every opening builds a new dialog.
		addWindowFocusListener(new WindowFocusListener()
		{
			
			@Override
			public void windowLostFocus(WindowEvent e)
			{
				dispose();
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e)
			{
				
			}
		});
		
		// Model columns are the source model index (Integer, hidden), the visibility checkbox
		// (Boolean) and the header text; only the checkbox is editable.
		DefaultTableModel model = new DefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int col)
			{
				switch(col)
				{
					case 0:
						return Integer.class;
					case 1:
						return Boolean.class;
					default:
						return String.class;
				}
			}
			
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				switch(columnIndex)
				{
					case 1:
						return true;
					default:
						return false;
				}
			}
		};
		table.setModel(model);
		
		model.setColumnCount(3);
		table.getColumnModel().getColumn(0).setHeaderValue("N");
		table.getColumnModel().getColumn(1).setHeaderValue("");
		table.getColumnModel().getColumn(2).setHeaderValue("Столбец");
		table.getTableHeader().setVisible(true);
		// Zero widths hide the index column, while its value stays readable for the change
		// listener.
		table.getColumnModel().getColumn(0).setMinWidth(0);
		table.getColumnModel().getColumn(0).setPreferredWidth(0);
		table.getColumnModel().getColumn(0).setMaxWidth(0);
		table.getColumnModel().getColumn(1).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setMaxWidth(30);
		table.getColumnModel().getColumn(2).setPreferredWidth(370);	
		table.revalidate();
		table.repaint();
		
		Enumeration<TableColumn> columns = bgTable.getColumnModel().getColumns();
		while(columns.hasMoreElements())
		{
			TableColumn column = columns.nextElement();
			Object identifier = column.getIdentifier();
			if(identifier instanceof BGTableColumn)
			{
				BGTableColumn bg = (BGTableColumn)column.getIdentifier();
				String header = (String)column.getHeaderValue();
				// Skips columns whose width slot 1 is 0 or that have no header text; the checkbox
				// starts checked when the current preferred width is above zero.
				if(bg.getColumnWidth(1)!=0 && header!=null && header.length()!=0)
				{
					Vector<Object> vector = new Vector<Object>();
					// The listener uses this model index to look up the BGTableColumn in
					// bgTable.getColumns().
					vector.add(column.getModelIndex());
					vector.add(column.getPreferredWidth()>0);
					vector.add(header);
					model.addRow(vector);
				}
			}
		}
		
		model.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// Reacts only to checkbox edits; the first row of the event is the edited row.
				if(e.getColumn()==1)
				{
					int row = e.getFirstRow();
					BGTableColumn bg = bgTable.getColumns().get((Integer)model.getValueAt(row, 0));
					TableColumn col = bgTable.getColumn(bg);
					if(Boolean.FALSE.equals(model.getValueAt(row, 1)))
					{
						// The old width is saved before the widths are zeroed, and the column's
						// width array must have at least four slots.
						bg.getColumnsWidth()[3] = col.getPreferredWidth();
						col.setMinWidth(0);
						col.setPreferredWidth(0);
						col.setMaxWidth(0);
					}
					else
					{
						int[] widths = bg.getColumnsWidth();
						// A negative maximum in slot 2 means unbounded.
						if (widths[2] < 0) 
							col.setMaxWidth(Integer.MAX_VALUE);
						else 
							col.setMaxWidth(widths[2]);
						
						// A negative minimum in slot 0 falls back to 15 pixels.
						if (widths[0] < 0) 
							col.setMinWidth(15);
						else 
							col.setMinWidth(widths[0]);
						
						// The maximum and minimum are set before the preferred width, because
						// setPreferredWidth clamps to them and would otherwise keep the value at
						// 0.
						col.setPreferredWidth(bg.getColumnWidth(3));						
					}
				}
			}
		});

		setLayout(new GridBagLayout());
		add(new JScrollPane(table), new GridBagConstraints(0,0, 1,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
		setVisible(true);		
	}
}
