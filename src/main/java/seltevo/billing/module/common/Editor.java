package seltevo.billing.module.common;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Ряд ячеек, переключаемых мышью; выделение хранится как битовая маска
 */
public class Editor
    extends Canvas
{
    private Font font = null;
    private FontMetrics FM = null;

    private int startValue = 1;
    private int stepValue = 1;
    private boolean[] selected = null;
    private int count = 1;

    public Editor()
    {
	// шрифт подписи к ячейкам
	font = new Font("",Font.PLAIN,10);

	// инициализация значений по-умолчанию (диапазон из одной ячейки)
	setData(1,1,1,0);

	// инициализация реакции на нажатие и передвижение мыши
	final AreaMaker am = new AreaMaker();

	addMouseMotionListener(new MouseMotionAdapter()
	{
	    // реакция на перемещения мышки с нажатым шифтом, как на нажатие
	    public void mouseMoved(MouseEvent e)
	    {
		if( e.isShiftDown() )
		{
		    am.makeArea(e);
		}
	    }
	});

	addMouseListener(new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		am.makeArea(e);
	    }
	});
    }

    // методы для "отмечения" выделяемых дней у объекта и его области
    class AreaMaker
    {
	int x = 0;
	int y = 0;
	int w = 0;
	int h = 0;
	int cw = 0;
	int offsetX = 0;

	public void makeArea(MouseEvent e)
	{
	    if( !inArea(e) )
	    {
		return;
	    }

	    // Cell index is the click offset past the centred margin divided by cell width; with width
	    // 100 and 3 cells, cw is 33, offsetX is 0, and x=70 gives cell 2.
	    int c = (x - offsetX) / cw;
	    // Clicks at the right edge can yield an index equal to count, so they are ignored here.
	    if( c >= selected.length )
	    {
		return;
	    }
	    selected[c] = !selected[c];
	    repaint();
	}

	private boolean inArea(MouseEvent e)
	{
	    x = e.getX();
	    y = e.getY();

	    w = getSize().width;
	    h = getSize().height;
	    // Integer division leaves up to count-1 spare pixels, which offsetX splits evenly on both
	    // sides.
	    cw = w / count;
	    offsetX = (w - count * cw) / 2;

	    // Only the lower half of the canvas holds the cells; the upper half carries the labels, so
	    // clicks there do nothing.
	    if( y < (h / 2 + 1) || y > h - 1 )
	    {
		return false;
	    }

	    if( x < offsetX || x > w - offsetX )
	    {
		return false;
	    }

	    return true;
	}
    }

    public void setData(int startValue, int endValue, int stepValue, long value)
    {
	this.startValue = startValue;
	this.stepValue = stepValue;

	// инициализация массива выделения
	selected = new boolean[(endValue - startValue) / stepValue + 1];
	// Count and selected.length are always equal; with start 1, end 31 and step 1 there are 31
	// cells.
	count = (endValue - startValue) / stepValue + 1;

	// заполняем по значению
	for( int i = 0; i < selected.length; i++ )
	{
	    // Bit i of the value marks cell i, so only the low 64 cells can be restored from a long.
	    if( (value & (long)Math.pow(2,i)) > 0 )
	    {
		selected[i] = true;
	    }
	}

	repaint();
    }

    public long getData()
    {
	long value = 0;

	for( int i = 0; i < selected.length; i++ )
	{
	    if( selected[i] )
	    {
		value = value | (long)Math.pow(2,i);
	    }
	}

	return value;
    }

    // перерисовка
    public void paint(Graphics g)
    {
	// при одной ячейке ничего не рисуем
	if( count==1 )
	{
	    return;
	}

	// пошаговое заполенение и окраска ячеек
	g.setFont(font);
	FM = g.getFontMetrics(font);

	int w = getSize().width;
	int h = getSize().height;

	int cw = w / count;
	int offsetX = (w - count * cw) / 2;

	int i;
	int value = startValue;
	String title;
	for( i = 0; i < count; i++ )
	{

	    title = ""+value;
	    value += stepValue;
	    // With a step above one, each label shows its range, e.g. start 1, step 5 gives "1 - 5",
	    // then "6 - 10".
	    if( stepValue>1 )
	    {
		title += " - "+(value-1);
	    }


	    g.setColor(Color.black);
	    g.drawString(title, offsetX + 1 + i * cw + (cw - FM.stringWidth(title)) / 2, h / 2 - 1);
	    g.setColor(selected[i] ? Color.blue: Color.white);
	    g.fillRect(offsetX + i * cw + 1, h / 2 + 1, cw - 2, h / 2 - 2);
	}
    }
}
