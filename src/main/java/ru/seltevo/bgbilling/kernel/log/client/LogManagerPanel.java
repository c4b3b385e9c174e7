/*
 * Swing panel drawing a grid with one column per day and 24 hour rows. Each cell is coloured from
 * per-object 24-bit day masks, and a red dot marks bits set in a separate per-day mask. A left
 * press and drag select a rectangle of cells, and a right press shows a popup menu built by
 * addMenuItem. Choosing a menu item fires a property change named by its action command. setData
 * replaces the masks and resizes the panel, and getSelectArea and getSelectedDays report the
 * selection in cell units.
 */
package ru.seltevo.bgbilling.kernel.log.client;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class LogManagerPanel extends JPanel {
	/**
	 * Day columns are numbered from 1 and hour rows from 0. The cursorStart fields hold the drag
	 * anchor, and pX/pY hold the last cell seen while dragging, so repaint happens only when the
	 * cell changes.
	 */
	protected int cursorX = 1;
	protected int cursorY = 0;
	protected int cursorStartX = 1;
	protected int cursorStartY = 0;
	protected int pX = 1;
	protected int pY = 0;


	/**
	 * Selection width and height are counted in cells, not pixels.
	 */
	protected int selectAreaW = 1;
	protected int selectAreaH = 1;

	protected int size = 20; //Размер ячейки
	protected int indent = 5; //Размер отступа от левого верхнего угла
	protected int ruleWidth = 20; //Ширина полей с готовой разметкой (время и дата)

	protected int zeroPointSize = 4;
	private int graphWidth = 0; //Ширина графика
	private int graphHeight = 0;

	private Font ruleFont = new Font( "", Font.PLAIN, 10 );
	private Font dataFont = new Font( "", Font.BOLD, 12 );

	protected JPopupMenu popup = new JPopupMenu();
	/**
	 * Entry i enables object i's colour, and entry 5 enables the red quad markers.
	 */
	private boolean[] checkboxes = new boolean[] { true, true, true, true, true, true };

	//Массив данных для каждого часа. Почасовая маска
	private int[][] values;
	/**
	 * One 24-bit hour mask per day, starting at day 1.
	 */
	private int[] quads = new int[31];
	private int valueCount = 0; //Кол-во описываемых объектов

	//Описание цветов для операторов
	private int[] colors;
	protected int days = 31;

	//Слушатель событий поп-ап меню
	protected ActionListener popupListener = null;

	/**
	 *
	 * @param valueCount - кол-во значений (объектов)
	 * @param colors - массив цветов от 0 до valueCount
	 */
	public LogManagerPanel( int valueCount, int[] colors )
	{
		this.valueCount = valueCount;
		this.colors = colors;
		// Until setData is called, all masks are zero and the grid is drawn empty for 31 days.
		values = new int[valueCount][31];

		calculateSizes( days );

		// Enabling these event masks lets the process*Event overrides receive key and mouse events
		// without registered listeners.
		enableEvents( AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );

		popupListener = new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e )
			{
				popupMenu_actionPerformed( (JMenuItem)e.getSource() );
			}};
	}

	public void clearPopups()
	{
		popup.removeAll();
	}

	public void addPopupSeparator()
	{
		popup.addSeparator();
	}

	public void addMenuItem( String name, String action )
	{
		// The action string becomes the property name fired when this item is chosen.
		JMenuItem item = new JMenuItem( name );
		item.setActionCommand( action );
		item.addActionListener( popupListener );

		popup.add( item );
	}

	@Override
	protected void processMouseMotionEvent( MouseEvent e )
	{
		if( e.getID() != MouseEvent.MOUSE_DRAGGED )
			super.processMouseMotionEvent( e );
		else {
			Point p = e.getPoint();
			// Pixel-to-cell conversion: with size 20, indent 5 and ruleWidth 20, point (70, 65)
			// gives offsets (45, 45), which maps to day 45/20+1 = 3 and hour 45/20 = 2. Points
			// outside the grid are ignored.
			int x = p.x - indent - ruleWidth;
			int y = p.y - ruleWidth;
			if( x > 0 && x < (days * size) && y > 0 && y < (24 * size) ) {
				boolean fl = false;
				x = x / size + 1;
				y = y / size;
				if( pX != x ) {
					// The selection runs from the anchor to the current cell on either side. For
					// example, anchor 5 dragged to 3 gives width 3 starting at column 3.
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
					if( y - cursorStartY >= 0 ) {
						selectAreaH = y - cursorStartY + 1;
						cursorY = cursorStartY;
					} else {
						selectAreaH = cursorStartY - y + 1;
						cursorY = y;
					}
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

		// Only presses change the selection; other mouse events just repaint.
		if( e.getID() != MouseEvent.MOUSE_PRESSED )
			return;

		Point p = e.getPoint();
		int mods = e.getModifiers();

		// A left press resets the selection to the single cell under the pointer and makes it the
		// new drag anchor.
		if( (mods & MouseEvent.BUTTON1_MASK) > 0 ) {
			int x = p.x - indent - ruleWidth;
			int y = p.y - ruleWidth;
			if( x > 0 && x < (days * size) && y > 0 && y < (24 * size) ) {
				selectAreaW = 1;
				selectAreaH = 1;
				cursorStartX = cursorX = x / size + 1;
				cursorStartY = cursorY = y / size;
				repaint();
			}
		} else if( (mods & MouseEvent.BUTTON3_MASK) > 0 && !popup.isPopupTrigger( e ) ) {
			popup.show( e.getComponent(), p.x, p.y );
		}
	}

	@Override
	protected void processKeyEvent( KeyEvent e )
	{
		super.processKeyEvent( e );
	}

	private void popupMenu_actionPerformed( JMenuItem item )
	{
		String actionCommand = item.getActionCommand();

		// Using "" as the old value means it differs from the item, so listeners receive the event
		// with the JMenuItem as the new value.
		firePropertyChange( actionCommand, "", item );
		repaint();
	}

	/**
	 * setData - функция получения данных для подсветки ячеек. Данные заносятся на каждый день, состоящие из 24 бит
	 * (i-й бит отвечает за активность i-го часа)
	 *
	 * @param values - массив времени подсвечиваемых интервалов для valueCount объектов
	 * @param quads - массив времени обозначаемых четвертей суток
	 * @param days - кол-во дней
	 */
	public void setData( int[][] values, int[] quads, int days )
	{
		this.values = values;
		this.quads = quads;
		this.days = days;
		calculateSizes( days );

		repaint();
	}

	/**
	 * Пересчитывает размеры графика
	 */
	protected void calculateSizes( int days )
	{
		// With 31 days and size 20, the graph is 640 by 500 pixels, and the preferred size adds
		// margins to make 650 by 520.
		graphWidth = days * size + ruleWidth;
		graphHeight = 24 * size + ruleWidth;

		setPreferredSize( new Dimension( graphWidth + (indent * 2), graphHeight + (4 * indent) ) );
	}

	/**
	 * Возвращает всплывающую подсказку
	 */
	@Override
	public String getToolTipText( MouseEvent e )
	{
		return super.getToolTipText( e );
	}

	/**
	 * getSelectArea
	 *
	 * @return Rectangle
	 */
	public Rectangle getSelectArea()
	{
		// The rectangle is in cell units: x is the first day (from 1), y the first hour (from 0).
		return new Rectangle( cursorX, cursorY, selectAreaW, selectAreaH );
	}

	/**
	 * Прорисовка панели
	 */
	@Override
	public void paint( Graphics g )
	{
		g.setColor( UIManager.getColor( "Panel.background" ) );
		g.fillRect( 0, 0, getSize().width, getSize().height );

		g.setColor( Color.white );

		//Перебор дней
		for( int d = 1; d < days + 1; d++ )
		// Перебор часов дня
		{
			for( int h = 0; h < 24; h++ )
			{
				// Bit h of a day mask stands for hour h; for example, hour 3 tests mask 8.
				int k = 1 << h;

				// определение цвета часа
				int color = 0;
				// Colours of all enabled objects active in this hour are OR-ed together. A cell
				// with no active object is white, and a combined value equal to white's RGB is
				// drawn light gray so it differs from an empty cell.
				for( int i = 0; i < valueCount; i++ )
					color |= ((values[i][d - 1] & k) > 0 && checkboxes[i]) ? colors[i] : 0;

				g.setColor( color == 0 ? Color.WHITE : (color == Color.WHITE.getRGB() ? Color.LIGHT_GRAY : new Color( color )) );

				g.fillRect( indent + ruleWidth + size * (d - 1), ruleWidth + size * h, size, size );

				// отметка часа красной точкой
				if( ((quads[d - 1] & k) > 0) && checkboxes[5] ) {
					// The offset centres the marker in the cell: (20 - 4) / 2 = 8 pixels, plus 1
					// for the grid line.
					int pointOffset = (size - zeroPointSize) / 2; //отступ от левого угла

					g.setColor( Color.RED );
					g.fillRect( indent + ruleWidth + size * (d - 1) + pointOffset + 1, ruleWidth + size * h + pointOffset + 1, zeroPointSize, zeroPointSize );
				}
			} //цикл по h
		}

		// разлиновка сетки графика.
		g.setFont( ruleFont );
		FontMetrics FM = g.getFontMetrics();

		int x, x1;

		g.setColor( Color.black );

		// Draws days+1 vertical lines. Each label 1..days is centred in the column to the left of
		// its line.
		for( x = 0; x < days + 1; x++ )
		{
			x1 = indent + ruleWidth + x * size;
			g.drawLine( x1, ruleWidth, x1, graphHeight );

			if( x > 0 ) {
				g.drawString( "" + x, (x1 - (size / 2)) - FM.stringWidth( "" + x ) / 2, ruleWidth - FM.getDescent() );
			}
		}

		// Draws 25 horizontal lines for 24 rows. The hour labels are zero-padded ("00" to "23")
		// and right-aligned just left of the grid.
		for( int y = 0; y < 25; y++ )
		{
			int y1 = ruleWidth + y * size;

			g.drawLine( indent + ruleWidth, y1, indent + graphWidth, y1 );

			if( y < 24 ) {
				String label = (y < 10 ? "0" : "") + y;
				g.drawString( label, (indent + ruleWidth) - FM.getDescent() - FM.stringWidth( label ), (ruleWidth + y * size + size / 2) + (FM.getAscent() / 2) - FM.getLeading() );
			}
		}

		// The selection outline is drawn one pixel outside the selected cells.
		g.drawRect( indent + ruleWidth + size * (cursorX - 1) - 1, ruleWidth + size * cursorY - 1, selectAreaW * size + 2, selectAreaH * size + 2 );
		g.setFont( dataFont );
	}

	/**
	 * Функция перерисовывает график явя выпелением только чекнутых операторов
	 * @param checkboxes  boolean[] массив флагов вкл/выкл отображаемых служб
	 */
	public void setViewMode( boolean[] checkboxes )
	{
		// The caller's array is stored as is, so later changes to it appear on the next repaint.
		this.checkboxes = checkboxes;
		repaint();
	}

	/**
	 * Функция возвращает даты выделенных дней месяца
	 * @return List<Date>
	 */
	public List<Date> getSelectedDays( Calendar month )
	{
		List<Date> days = new ArrayList<Date>();

		Rectangle rect = getSelectArea();
		// Only the horizontal range is used. The caller's calendar is modified in place, so a
		// selection at x=3 with width 2 yields days 3 and 4 of that calendar's month.
		for( int i = rect.x; i < rect.x + rect.width; i++ )
		{
			month.set( Calendar.DATE, i );
			days.add( month.getTime() );
		}

		return days;
	}
}
