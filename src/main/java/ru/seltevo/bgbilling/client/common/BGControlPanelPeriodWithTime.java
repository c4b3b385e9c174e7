/*
 * A Swing panel for choosing a date-time range, laid out in one row as a start field, a "-" preset
 * button and an end field. Each click on the button builds a fresh popup menu from the current
 * time and the current start. Each menu item carries its preset in its action command, and one
 * shared listener parses that command to set both ends. The "prev"/"next" items work out the
 * current range's length (a year, month, week, day, hour or block of minutes) and shift both ends
 * by that length. The setters fire "dateFrom" and "dateTo", and the fields' "updateCalendar"
 * changes are passed on as "date1" and "date2".
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGControlPanelDateWithTime;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.PeriodWithTime;

public class BGControlPanelPeriodWithTime
	extends JPanel
{
	/**
	 * Start of the range, read and written through getDateFrom and setDateFrom.
	 */
	protected BGControlPanelDateWithTime dateFrom;

	/**
	 * End of the range, read and written through getDateTo and setDateTo.
	 */
	protected BGControlPanelDateWithTime dateTo;

	public BGControlPanelPeriodWithTime()
	{
		super();

		dateFrom = new BGControlPanelDateWithTime();
		dateTo = new BGControlPanelDateWithTime();

		int gridx = 0;

		setLayout( new GridBagLayout() );

		add( dateFrom, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		// The preset button sits between the two fields, with a 5-pixel gap on each side.
		add( getSetPeriodButton(), new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

		add( dateTo, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		// Passes the field's "updateCalendar" change on as "date1"; the end field's change is
		// passed on as "date2" below.
		this.dateFrom.addPropertyChangeListener( e -> {
			if( e.getPropertyName().equals( "updateCalendar" ) )
			{
				this.firePropertyChange( "date1", e.getOldValue(), e.getNewValue() );
			}
		} );
		this.dateTo.addPropertyChangeListener( e -> {
			if( e.getPropertyName().equals( "updateCalendar" ) )
			{
				this.firePropertyChange( "date2", e.getOldValue(), e.getNewValue() );
			}
		} );
	}

	private JButton getSetPeriodButton()
	{
		JButton imageButton = new JButton( "-" );
		imageButton.setMargin( new Insets( 3, 3, 3, 3 ) );
		// The listener and menu are rebuilt on every click. This keeps the "now"-based items and
		// the items derived from the current start up to date each time the menu opens.
		imageButton.addActionListener( e -> {
			// A command is either "prev"/"next" or a mode letter followed by an ISO local
			// date-time. Mode "M" also has two digits for the block length before the date, so its
			// date starts at index 3 instead of 1. For example, "M15" plus "2024-05-10T10:30"
			// gives a start of 10:30.
			ActionListener actionListener = ae -> {
				String command = ae.getActionCommand();

				if( "prev".equals( command ) )
				{
					doPrevNext( -1 );
					return;
				}
				else if( "next".equals( command ) )
				{
					doPrevNext( +1 );
					return;
				}

				String mode = command.substring( 0, 1 );
				LocalDateTime d = LocalDateTime.parse( command.substring( "M".equals( mode ) ? 3 : 1 ), DateTimeFormatter.ISO_LOCAL_DATE_TIME );
				switch( mode )
				{
					case "M":
						setDateFrom( d );
						// The end is the start plus the block length minus one minute, so the
						// block is inclusive: M15 from 10:30 ends at 10:44, and M01 makes the end
						// equal to the start.
						d = d.plusMinutes( Utils.parseInt( command.substring( 1, 3 ) ) - 1 );
						setDateTo( d );
						break;
					case "h":
						setDateFrom( d );
						// Each preset ends one minute before the next period starts, for example
						// 10:00 to 10:59 for an hour. These are the shapes that doPrevNext
						// recognises, so "prev"/"next" work straight after a preset.
						d = d.plusHours( 1 ).minusMinutes( 1 );
						setDateTo( d );
						break;
					case "d":
						setDateFrom( d );
						d = d.plusDays( 1 ).minusMinutes( 1 );
						setDateTo( d );
						break;
					case "w":
						setDateFrom( d );
						d = d.plusWeeks( 1 ).minusMinutes( 1 );
						setDateTo( d );
						break;
					case "m":
						setDateFrom( d );
						d = d.plusMonths( 1 ).minusMinutes( 1 );
						setDateTo( d );
						break;
				}
			};

			JPopupMenu popupMenu = new JPopupMenu();

			JMenuItem prevItem = new JMenuItem( "предыдущий" );
			prevItem.setActionCommand( "prev" );
			prevItem.addActionListener( actionListener );
			popupMenu.add( prevItem );

			JMenuItem nextItem = new JMenuItem( "следующий" );
			nextItem.setActionCommand( "next" );
			nextItem.addActionListener( actionListener );
			popupMenu.add( nextItem );

			popupMenu.add( new JSeparator() );

			popupMenu.add( getMinuteMenu( actionListener ) );
			popupMenu.add( getHourMenu( actionListener ) );
			popupMenu.add( getDayMenu( actionListener ) );
			popupMenu.add( getWeekMenu( actionListener ) );
			popupMenu.add( getMonthMenu( actionListener ) );

			// Shown just below the button, using this panel's coordinates because the button is
			// its child.
			popupMenu.show( this, imageButton.getX(), imageButton.getY() + imageButton.getHeight() );
		} );

		return imageButton;
	}

	/**
	 * Shifts both ends by the current range's length. The length is found by testing the range
	 * against a fixed list of shapes in order. direct 1 moves forward and any other value moves
	 * backward. If either end is unset an error dialog appears, and a range that matches no shape
	 * is left unchanged.
	 */
	private void doPrevNext( int direct )
	{
		LocalDateTime df = getDateFrom();
		LocalDateTime dt = getDateTo();

		if( df == null || dt == null )
		{
			ClientUtils.showErrorMessageDialog( "Не задан период" );
			return;
		}

		// год
		if( df.getYear() == dt.getYear() && df.getMonthValue() == 1 && dt.getMonthValue() == 12 && df.getDayOfMonth() == 1 && dt.getDayOfMonth() == 31 && df.getHour() == 0 && dt.getHour() == 23 && df.getMinute() == 0 && dt.getMinute() == 59 )
		{
			// Year shape: 1 January 00:00 to 31 December 23:59 of the same year. Both ends move by
			// one year.
			setDateFrom( direct == 1 ? df.plusYears( 1 ) : df.minusYears( 1 ) );
			setDateTo( direct == 1 ? dt.plusYears( 1 ) : dt.minusYears( 1 ) );
		}
		// месяц
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == 1 && dt.getDayOfMonth() == dt.toLocalDate().lengthOfMonth() && df.getHour() == 0 && dt.getHour() == 23 && df.getMinute() == 0 && dt.getMinute() == 59 )
		{
			// Month shape: the 1st at 00:00 to that month's last day at 23:59.
			setDateFrom( direct == 1 ? df.plusMonths( 1 ) : df.minusMonths( 1 ) );
			// The new end is derived from the start, not by shifting the old end, because months
			// differ in length. For example, going forward from 2024-01-01 00:00 gives 2024-03-01
			// 00:00 minus one minute, which is 2024-02-29 23:59. Going backward gives 2023-12-31
			// 23:59.
			setDateTo( direct == 1 ? df.plusMonths( 2 ).minusMinutes( 1 ) : df.minusMinutes( 1 ) );
		}
		// неделя
		else if( df.getDayOfWeek().getValue() == 1 && df.plusDays( 7 ).minusMinutes( 1 ).compareTo( dt ) == 0 )
		{
			// Week shape: the start is a Monday and the end is exactly seven days minus one minute
			// later. The start's time of day is not checked.
			setDateFrom( direct == 1 ? df.plusDays( 7 ) : df.minusDays( 7 ) );
			setDateTo( direct == 1 ? dt.plusDays( 7 ) : dt.minusDays( 7 ) );
		}
		// день
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == 0 && dt.getHour() == 23 && df.getMinute() == 0 && dt.getMinute() == 59 )
		{
			// Day shape: a single calendar day from 00:00 to 23:59.
			setDateFrom( direct == 1 ? df.plusDays( 1 ) : df.minusDays( 1 ) );
			setDateTo( direct == 1 ? dt.plusDays( 1 ) : dt.minusDays( 1 ) );
		}
		// час
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && df.getMinute() == 0 && dt.getMinute() == 59 )
		{
			// Hour shape: one hour from minute 0 to minute 59.
			setDateFrom( direct == 1 ? df.plusHours( 1 ) : df.minusHours( 1 ) );
			setDateTo( direct == 1 ? dt.plusHours( 1 ) : dt.minusHours( 1 ) );
		}
		// минута
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && df.getMinute() == dt.getMinute() )
		{
			// Single-minute shape: both ends fall in the same minute, as the one-minute preset
			// sets them.
			setDateFrom( direct == 1 ? df.plusMinutes( 1 ) : df.minusMinutes( 1 ) );
			setDateTo( direct == 1 ? dt.plusMinutes( 1 ) : dt.minusMinutes( 1 ) );
		}
		// 3 минуты
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && 3 * (df.getMinute() / 3) == df.getMinute() && df.getMinute() + 2 == dt.getMinute() )
		{
			// Each block test needs the start minute to be a multiple of the block and the end to
			// be the start plus the block minus one. For example, 10:15 to 10:29 passes only the
			// 15-minute test: 15 plus 2 and 15 plus 4 are not 29, and 15 is not a multiple of 10
			// or 30.
			setDateFrom( direct == 1 ? df.plusMinutes( 3 ) : df.minusMinutes( 3 ) );
			setDateTo( direct == 1 ? dt.plusMinutes( 3 ) : dt.minusMinutes( 3 ) );
		}
		// 5 минут
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && 5 * (df.getMinute() / 5) == df.getMinute() && df.getMinute() + 4 == dt.getMinute() )
		{
			setDateFrom( direct == 1 ? df.plusMinutes( 5 ) : df.minusMinutes( 5 ) );
			setDateTo( direct == 1 ? dt.plusMinutes( 5 ) : dt.minusMinutes( 5 ) );
		}
		// 10 минут
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && 10 * (df.getMinute() / 10) == df.getMinute() && df.getMinute() + 9 == dt.getMinute() )
		{
			setDateFrom( direct == 1 ? df.plusMinutes( 10 ) : df.minusMinutes( 10 ) );
			setDateTo( direct == 1 ? dt.plusMinutes( 10 ) : dt.minusMinutes( 10 ) );
		}
		// 15 минут
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && 15 * (df.getMinute() / 15) == df.getMinute() && df.getMinute() + 14 == dt.getMinute() )
		{
			setDateFrom( direct == 1 ? df.plusMinutes( 15 ) : df.minusMinutes( 15 ) );
			setDateTo( direct == 1 ? dt.plusMinutes( 15 ) : dt.minusMinutes( 15 ) );
		}
		// 30 минут
		else if( df.getYear() == dt.getYear() && df.getMonthValue() == dt.getMonthValue() && df.getDayOfMonth() == dt.getDayOfMonth() && df.getHour() == dt.getHour() && 30 * (df.getMinute() / 30) == df.getMinute() && df.getMinute() + 29 == dt.getMinute() )
		{
			setDateFrom( direct == 1 ? df.plusMinutes( 30 ) : df.minusMinutes( 30 ) );
			setDateTo( direct == 1 ? dt.plusMinutes( 30 ) : dt.minusMinutes( 30 ) );
		}
	}

	private JMenuItem getJMenuItem( String title, String code, LocalDateTime d, ActionListener actionListener )
	{
		JMenuItem menuItem = new JMenuItem( title );

		// The preset code is put directly in front of the ISO date-time, and the shared listener
		// in getSetPeriodButton splits the two apart again.
		menuItem.setActionCommand( code + d.format( DateTimeFormatter.ISO_LOCAL_DATE_TIME ) );
		menuItem.addActionListener( actionListener );

		return menuItem;
	}

	private JMenu getMinuteMenu( ActionListener actionListener )
	{
		JMenu menu = new JMenu( "минуты" );

		// The "current" entry uses the start of the current hour (minute 0) as a one-minute block.
		LocalDateTime d = LocalDateTime.now().withMinute( 0 ).truncatedTo( ChronoUnit.MINUTES );

		menu.add( getJMenuItem( "текущая", "M01", d, actionListener ) );

		menu.add( new JSeparator() );

		// The block items use the current start if one is set, otherwise the hour above. Each
		// rounds the minute down to a multiple of its block: minute 37 becomes 36 for 3, 35 for 5,
		// 30 for 10, 30 for 15 and 30 for 30.
		d = getDateFrom() != null ? getDateFrom() : d;
		menu.add( getJMenuItem( "1 минута", "M01", d, actionListener ) );
		menu.add( getJMenuItem( "3 минуты", "M03", d.withMinute( 3 * (d.getMinute() / 3) ), actionListener ) );
		menu.add( getJMenuItem( "5 минут", "M05", d.withMinute( 5 * (d.getMinute() / 5) ), actionListener ) );
		menu.add( getJMenuItem( "10 минут", "M10", d.withMinute( 10 * (d.getMinute() / 10) ), actionListener ) );
		menu.add( getJMenuItem( "15 минут", "M15", d.withMinute( 15 * (d.getMinute() / 15) ), actionListener ) );
		menu.add( getJMenuItem( "30 минут", "M30", d.withMinute( 30 * (d.getMinute() / 30) ), actionListener ) );

		return menu;
	}

	private JMenu getHourMenu( ActionListener actionListener )
	{
		JMenu menu = new JMenu( "час" );

		LocalDateTime d = LocalDateTime.now().withMinute( 0 ).truncatedTo( ChronoUnit.MINUTES );

		menu.add( getJMenuItem( "текущий", "h", d, actionListener ) );
		// "Previous" is the hour before the current one.
		d = d.minusHours( 1 );
		menu.add( getJMenuItem( "предыдущий", "h", d, actionListener ) );

		menu.add( new JSeparator() );

		// Builds 24 hourly entries starting at midnight of the start's day, or of today when no
		// start is set.
		d = getDateFrom() != null ? getDateFrom().withMinute( 0 ) : d;
		d = d.withHour( 0 );

		for( int i = 0; i < 24; i++ )
		{
			menu.add( getJMenuItem( (i < 10 ? "0" : "") + i, "h", d, actionListener ) );
			d = d.plusHours( 1 );
		}

		return menu;
	}

	private JMenu getDayMenu( ActionListener actionListener )
	{
		JMenu menu = new JMenu( "день" );

		// Midnight today: withHour(0) followed by truncation to hours clears minutes, seconds and
		// nanoseconds.
		LocalDateTime d = LocalDateTime.now().withHour( 0 ).truncatedTo( ChronoUnit.HOURS );

		menu.add( getJMenuItem( "текущий", "d", d, actionListener ) );
		d = d.minusDays( 1 );
		menu.add( getJMenuItem( "предыдущий", "d", d, actionListener ) );

		menu.add( new JSeparator() );

		// Builds 31 daily entries starting from the 1st of the start's month, or of the current
		// month when no start is set.
		d = getDateFrom() != null ? getDateFrom().withMinute( 0 ).withHour( 0 ) : d;
		d = d.withDayOfMonth( 1 );

		for( int i = 1; i < 32; i++ )
		{
			menu.add( getJMenuItem( (i < 10 ? "0" : "") + i, "d", d, actionListener ) );
			d = d.plusDays( 1 );
		}

		return menu;
	}

	private JMenu getWeekMenu( ActionListener actionListener )
	{
		JMenu menu = new JMenu( "неделя" );

		// Midnight on Monday of the current week, since ISO day-of-week 1 is Monday.
		LocalDateTime d = LocalDateTime.now().with( ChronoField.DAY_OF_WEEK, 1 ).truncatedTo( ChronoUnit.DAYS );

		menu.add( getJMenuItem( "текущая", "w", d, actionListener ) );
		d = d.minusWeeks( 1 );
		menu.add( getJMenuItem( "предыдущая", "w", d, actionListener ) );

		return menu;
	}

	private JMenu getMonthMenu( ActionListener actionListener )
	{
		JMenu menu = new JMenu( "месяц" );

		// Midnight on the first day of the current month.
		LocalDateTime d = LocalDateTime.now().withDayOfMonth( 1 ).truncatedTo( ChronoUnit.DAYS );

		menu.add( getJMenuItem( "текущий", "m", d, actionListener ) );
		d = d.minusMonths( 1 );
		menu.add( getJMenuItem( "предыдущий", "m", d, actionListener ) );

		menu.add( new JSeparator() );

		// Builds 12 monthly entries, January to December, of the start's year, or of the current
		// year when no start is set.
		d = getDateFrom() != null ? getDateFrom().withMinute( 0 ).withHour( 0 ).withDayOfMonth( 1 ) : d;
		d = d.withMonth( 1 );

		for( int i = 1; i < 13; i++ )
		{
			menu.add( getJMenuItem( (i < 10 ? "0" : "") + i, "m", d, actionListener ) );
			d = d.plusMonths( 1 );
		}

		return menu;
	}

	public PeriodWithTime getPeriod()
	{
		PeriodWithTime result = new PeriodWithTime();
		result.setLocalDateTimeFrom( getDateFrom() );
		result.setLocalDateTimeTo( getDateTo() );
		return result;
	}

	public void setPeriod( PeriodWithTime period )
	{
		// A null period clears both ends.
		if( period != null )
		{
			setDateFrom( period.getLocalDateTimeFrom() );
			setDateTo( period.getLocalDateTimeTo() );
		}
		else
		{
			setDateFrom( null );
			setDateTo( null );
		}
	}

	public void setDateFrom( LocalDateTime date )
	{
		LocalDateTime oldValue = dateFrom.getLocalDateTime();
		dateFrom.setLocalDateTime( date );
		// Fires "dateFrom" with the field's previous value. Swing drops the event when the old and
		// new values are equal and non-null.
		firePropertyChange( "dateFrom", oldValue, date );
	}

	public void setDateTo( LocalDateTime date )
	{
		LocalDateTime oldValue = dateTo.getLocalDateTime();
		dateTo.setLocalDateTime( date );
		// Fires "dateTo" with the field's previous value, under the same rule about equal values.
		firePropertyChange( "dateTo", oldValue, date );
	}

	public LocalDateTime getDateFrom()
	{
		return dateFrom.getLocalDateTime();
	}

	public LocalDateTime getDateTo()
	{
		return dateTo.getLocalDateTime();
	}

	@Override
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		super.addPropertyChangeListener( listener );
	}

}
