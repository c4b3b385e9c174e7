package ru.seltevo.bgbilling.client.common;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;

import ru.seltevo.common.client.LookAndFeelUtils;

/**
 * Наследник компонента JButton: общая высота кнопок и ширина в символах.
 */
public class BGButton extends JButton
{
	/**
	 * Ширина кнопки в символах, 0 - по тексту.
	 */
	private int columns = 0;

	public BGButton()
	{
		super();
	}

	public BGButton( String text )
	{
		super( text );
	}

	public BGButton( Action a )
	{
		super( a );
	}

	/**
	 * @param text текст кнопки
	 * @param actionCommand комманда, которую будет выполнять кнопка
	 */
	public BGButton( String text, String actionCommand )
	{
		super( text );
		setActionCommand( actionCommand );
	}

	/**
	 * @param text текст кнопки
	 * @param actionCommand комманда, которую будет выполнять кнопка
	 * @param l слушатель событий для кнопки
	 */
	public BGButton( String text, String actionCommand, ActionListener l )
	{
		this( text, actionCommand );
		addActionListener( l );
	}

	/**
	 * Задает ширину кнопки в символах (как у текстового поля).
	 */
	public void setColumns( int columns )
	{
		this.columns = columns;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Example: 10 columns, 'm' 7 px wide, insets 4 + 4 gives 78 px. The text width is kept if
		// it is larger.
		if( columns > 0 )
		{
			size.width = Math.max( size.width, columns * getFontMetrics( getFont() ).charWidth( 'm' ) + getInsets().left + getInsets().right );
		}
		// The height never drops below the shared button height, whatever the font or text.
		size.height = Math.max( size.height, LookAndFeelUtils.BUTTON_HEIGHT.get() );
		return size;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension size = getPreferredSize();
		// Unless a minimum size was set explicitly, the minimum equals the preferred size, so
		// layouts never shrink the button.
		return isMinimumSizeSet() ? super.getMinimumSize() : size;
	}
}
