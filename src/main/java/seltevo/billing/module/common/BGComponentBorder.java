/*
 * Wraps another border and paints a button over its top-right corner. The button is only painted,
 * never added to the container. A mouse listener on the container therefore forwards clicks that
 * fall inside the painted area to button.doClick.
 */
package seltevo.billing.module.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Рамка с кнопкой в правом верхнем углу (отступы right и top от края): рисует кнопку поверх
 * рамки border, щелчок по ней на панели нажимает кнопку.
 */
public class BGComponentBorder implements Border
{
	private final JButton button;
	private final Container container;
	private final Border border;
	private final int right;
	private final int top;
	/**
	 * Updated on every paint; it stays empty until the first paint, so earlier clicks hit nothing.
	 */
	private final Rectangle bounds = new Rectangle();

	public BGComponentBorder( JButton button, Container container, Border border, int right, int top )
	{
		this.button = button;
		this.container = container;
		this.border = border;
		this.right = right;
		this.top = top;
		container.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				if( bounds.contains( e.getPoint() ) )
					BGComponentBorder.this.button.doClick();
			}
		} );
	}

	@Override
	public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
	{
		border.paintBorder( c, g, x, y, width, height );
		Dimension size = button.getPreferredSize();
		// With width 200, a button 80 wide and right 5, the button starts at x + 115 and is placed
		// top pixels below y.
		bounds.setBounds( x + width - size.width - right, y + top, size.width, size.height );
		SwingUtilities.paintComponent( g, button, container, bounds );
	}

	@Override
	public Insets getBorderInsets( Component c )
	{
		Insets insets = border.getBorderInsets( c );
		// The top inset grows to fit the button: inner top 4, top 3 and a button 22 high give 25.
		return new Insets( Math.max( insets.top, top + button.getPreferredSize().height ), insets.left, insets.bottom, insets.right );
	}

	@Override
	public boolean isBorderOpaque()
	{
		return border.isBorderOpaque();
	}
}
