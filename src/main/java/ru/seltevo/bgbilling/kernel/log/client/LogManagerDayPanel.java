/*
 * Day-only variant of the log grid. A selection always spans all 24 hour rows of the chosen days,
 * and only its horizontal extent follows the mouse.
 */
package ru.seltevo.bgbilling.kernel.log.client;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * панель выбора дней периода, в рамках дней - часов
 */
public class LogManagerDayPanel extends LogManagerPanel {
	/**
	 *
	 * @param valueCount - number of sets of data
	 * @param colors - set of colors
	 */
	public LogManagerDayPanel( int valueCount, int[] colors )
	{
		super( valueCount, colors );

		// Starting at 24 makes the very first selection cover a whole day.
		selectAreaH = 24;
	}


	@Override
	protected void processMouseMotionEvent( MouseEvent e )
	{
		if( e.getID() != MouseEvent.MOUSE_DRAGGED )
			super.processMouseMotionEvent( e );
		else {
			Point p = e.getPoint();
			int x = p.x - indent - ruleWidth;
			int y = p.y - ruleWidth;
			if( x > 0 && x < (days * size) && y > 0 && y < (24 * size) ) {
				boolean fl = false;
				x = x / size + 1;
				y = y / size;
				if( pX != x ) {
					if( x - cursorStartX >= 0 ) {
						selectAreaW = x - cursorStartX + 1;
						cursorX = cursorStartX;
					} else {
						selectAreaW = cursorStartX - x + 1;
						cursorX = x;
					}
					pX = x;
					fl = true;
				}

				if( pY != y ) {
					// Vertical mouse movement still triggers a repaint through pY, but the height
					// stays at the full 24 hours.
					selectAreaH = 24;
					pY = y;
					fl = true;
				}

				if( fl ) {
					repaint();
				}
			}
		}
	}


	@Override
	protected void processMouseEvent( MouseEvent e )
	{
		super.processMouseEvent( e );

		repaint();

		if( e.getID() != MouseEvent.MOUSE_PRESSED )
			return;

		Point p = e.getPoint();
		int mods = e.getModifiers();

		if( (mods & MouseEvent.BUTTON1_MASK) > 0 ) {
			int x = p.x - indent - ruleWidth;
			int y = p.y - ruleWidth;
			if( x > 0 && x < (days * size) && y > 0 && y < (24 * size) ) {
				selectAreaW = 1;
				selectAreaH = 24;
				cursorStartX = cursorX = x / size + 1;
				// The top row is fixed at hour 0, so a click selects one whole day column.
				cursorY = 0;
				cursorStartY = 0;
				repaint();
			}
		} else if( (mods & MouseEvent.BUTTON3_MASK) > 0 && !popup.isPopupTrigger( e ) ) {
			popup.show( e.getComponent(), p.x, p.y );
		}
	}
}
