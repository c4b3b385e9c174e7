package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.CalendarPanel_v2;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

/**
 * Календарь CalendarPanel_v2, запоминающий, какой кнопкой выбрана дата (getTypeButtonPress):
 * "ok" - кнопкой OK (или Enter), "x" - очисткой, "day" - днем месяца; кнопку OK можно скрыть.
 */
public class CalendarPanel_v3 extends CalendarPanel_v2
{
	/**
	 * Never reset, so it keeps the last press until another watched button is pressed.
	 */
	private String typeButtonPress = null;

	public CalendarPanel_v3()
	{
		this( true );
	}

	/**
	 * @param okShow показывать кнопку OK у поля даты
	 */
	public CalendarPanel_v3( boolean okShow )
	{
		super();
		// слушатели кнопок вызываются в обратном порядке добавления, поэтому тип нажатия
		// известен до события updateCalendar панели
		watchButtons( this, okShow );
	}

	/**
	 * Walks the existing child components recursively. OK and X are found by their text, day
	 * buttons by a numeric action command. Buttons added to the panel later are not watched.
	 */
	private void watchButtons( Container container, boolean okShow )
	{
		for( Component c : container.getComponents() )
		{
			if( c instanceof AbstractButton )
			{
				AbstractButton button = (AbstractButton)c;
				// A button with null text is treated as empty and matches nothing by text.
				String text = button.getText() != null ? button.getText().trim() : "";
				if( "OK".equals( text ) )
				{
					button.addActionListener( e -> typeButtonPress = "ok" );
					button.setVisible( okShow );
				}
				else if( "X".equals( text ) )
					button.addActionListener( e -> typeButtonPress = "x" );
				else if( button.getActionCommand() != null && button.getActionCommand().matches( "\\d+" ) )
					button.addActionListener( e -> typeButtonPress = "day" );
			}
			else if( c instanceof Container )
				watchButtons( (Container)c, okShow );
		}
	}

	/**
	 * Поле ввода даты календаря.
	 */
	public BGMaskTextField getDateField()
	{
		return findDateField( this );
	}

	private static BGMaskTextField findDateField( Container container )
	{
		for( Component c : container.getComponents() )
		{
			// Depth-first search that returns the first BGMaskTextField found, or null if the
			// panel has none.
			BGMaskTextField field = c instanceof BGMaskTextField ? (BGMaskTextField)c : c instanceof Container ? findDateField( (Container)c ) : null;
			if( field != null )
				return field;
		}
		return null;
	}

	/**
	 * Кнопка последнего выбора даты: "ok", "x", "day"; null - выбора не было.
	 */
	public String getTypeButtonPress()
	{
		return typeButtonPress;
	}
}
