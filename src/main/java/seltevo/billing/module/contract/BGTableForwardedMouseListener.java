/*
 * Passes the table's mouse, wheel and motion events to the renderer component under the pointer,
 * so that renderer widgets respond to the mouse. Every listener method delegates to one routine.
 * That routine finds the cell, changes the event source, dispatches the event and repaints the
 * table.
 */
package seltevo.billing.module.contract;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

class BGTableForwardedMouseListener implements MouseListener, MouseWheelListener,
		MouseMotionListener
{
	private JTable table;

	public BGTableForwardedMouseListener(JTable table)
	{
		this.table = table;
	}

	private void forwardMouseEventToRenderer(MouseEvent e)
	{
		TableColumnModel columnModel = table.getColumnModel();
		int column = columnModel.getColumnIndexAtX(e.getX());
		// The row is found by dividing y by a single row height, so this holds only while all rows
		// share that height; for example, with a height of 20, y=45 maps to row 2.
		int row = e.getY() / table.getRowHeight();

		// Pointer positions outside the cell grid return before the repaint.
		if(row >= table.getRowCount() || row < 0 || column >= table.getColumnCount()
				|| column < 0)
			return;

		Object renderer = table.getCellRenderer(row, column);
		// Renderers that are not Components are skipped, but the table is still repainted.
		if(renderer instanceof Component)
		{
			e.setSource((Component)renderer);
			((Component)renderer).dispatchEvent(e);
		}

		table.repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mouseEntered(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mouseExited(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mousePressed(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		forwardMouseEventToRenderer(e);
	}
}
