/*
 * Prints a Swing component across as many pages as its scaled preferred size needs, acting both as
 * the Pageable that counts pages and as the Printable that draws them. If scaleToFitX is called
 * before printing, it shrinks scale so the width fits one page column. print moves the graphics
 * origin to the tile for the requested page and paints the whole component, and the page clips
 * away everything outside that tile. Pages run row by row: with 2 columns, page index 5 is column
 * 5 % 2 = 1 in row 5 / 2 = 2.
 */
package seltevo.billing.module.common.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Печать компонента постранично: компонент (в масштабе scale) делится на страницы формата pageFormat.
 */
public class JComponentVista implements Pageable, Printable
{
	private final JComponent component;
	private final PageFormat pageFormat;
	private double scale = 1.0;

	public JComponentVista( JComponent component, PageFormat pageFormat )
	{
		this.component = component;
		this.pageFormat = pageFormat;
	}

	/**
	 * Масштаб, при котором компонент укладывается в ширину страницы.
	 */
	public void scaleToFitX()
	{
		double width = component.getPreferredSize().getWidth();
		if( width > 0 )
			scale = Math.min( 1.0, pageFormat.getImageableWidth() / width );
	}

	private int columns()
	{
		return (int)Math.ceil( component.getPreferredSize().getWidth() * scale / pageFormat.getImageableWidth() );
	}

	private int rows()
	{
		return (int)Math.ceil( component.getPreferredSize().getHeight() * scale / pageFormat.getImageableHeight() );
	}

	@Override
	public int getNumberOfPages()
	{
		// At least one page is reported even when the component has zero size.
		return Math.max( 1, columns() * rows() );
	}

	@Override
	public PageFormat getPageFormat( int pageIndex )
	{
		return pageFormat;
	}

	@Override
	public Printable getPrintable( int pageIndex )
	{
		return this;
	}

	@Override
	public int print( Graphics graphics, PageFormat format, int pageIndex )
	{
		if( pageIndex >= getNumberOfPages() )
			return NO_SUCH_PAGE;
		// The minimum of 1 keeps the modulo and division below valid when the component has zero
		// width.
		int columns = Math.max( 1, columns() );
		Graphics2D g = (Graphics2D)graphics;
		g.translate( format.getImageableX(), format.getImageableY() );
		g.translate( -(pageIndex % columns) * format.getImageableWidth(), -(pageIndex / columns) * format.getImageableHeight() );
		g.scale( scale, scale );
		// The component is sized to its preferred size so it lays out at the same size that
		// columns() and rows() measured.
		component.setSize( component.getPreferredSize() );
		component.printAll( g );
		return PAGE_EXISTS;
	}
}
