/*
 * Picks a month with "<" and ">" buttons and shows it as the month name and year. The stored date
 * is always the first day of the month. Every change, by button or by setLocalDate, goes through
 * setLocalDate, which updates the label and fires a "date" property change.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Выбор месяца кнопками "&lt;" и "&gt;"; смена месяца - событие свойства "date".
 */
public class BGControlPanelMonth extends JPanel
{
	/**
	 * "LLLL" gives the stand-alone month name in the default locale.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern( "LLLL yyyy" );

	private LocalDate date = LocalDate.now().withDayOfMonth( 1 );
	private final JLabel label = new JLabel( "", SwingConstants.CENTER );

	public BGControlPanelMonth()
	{
		super( new GridBagLayout() );
		JButton dec = new JButton( "<" );
		JButton inc = new JButton( ">" );
		// Stepping from the first day of a month always lands on the first day of the next or
		// previous month.
		dec.addActionListener( e -> setLocalDate( date.minusMonths( 1 ) ) );
		inc.addActionListener( e -> setLocalDate( date.plusMonths( 1 ) ) );
		add( dec, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( label, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		add( inc, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		label.setText( FORMAT.format( date ) );
	}

	/**
	 * Первое число выбранного месяца.
	 */
	public LocalDate getLocalDate()
	{
		return date;
	}

	public void setLocalDate( LocalDate value )
	{
		LocalDate old = date;
		// Any day of a month becomes its first day. A new value in the same month therefore equals
		// the old one, and firePropertyChange sends no event.
		date = value.withDayOfMonth( 1 );
		label.setText( FORMAT.format( date ) );
		firePropertyChange( "date", old, date );
	}
}
