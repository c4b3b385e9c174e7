/*
 * A Swing panel that picks a date range with two date buttons: the first holds the start and the
 * second holds the end. The accessors take or return LocalDate, Date, Calendar, text or a Period,
 * and each one reads or writes the matching button. The panel re-fires each button's
 * "updateCalendar" change as "date1" or "date2", and toggling either button fires "showCalendar",
 * so callers can listen to the panel instead of the buttons.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

public class BGControlPanelPeriodNoB
	extends JPanel
{
	/**
	 * Start of the range. Every "From", "1" and Period-start accessor reads or writes this button.
	 */
	protected BGCalendarButton dateTextField1;
	/**
	 * End of the range, used by the "To", "2" and Period-end accessors.
	 */
	protected BGCalendarButton dateTextField2;

	public BGControlPanelPeriodNoB()
	{
		// By default the leading "с" label is shown.
		this( true );
	}

	/**
	 * When showWith is false the leading label is left out. gridx only advances for components
	 * that are actually added, so the remaining columns still start at 0 with no empty cell.
	 */
	public BGControlPanelPeriodNoB( boolean showWith )
	{
		super();

		dateTextField1 = new BGCalendarButton();
		dateTextField2 = new BGCalendarButton();

		int gridx = 0;

		setLayout( new GridBagLayout() );

		if( showWith )
		{
			add( new JLabel( "с" ), new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
		}
		add( dateTextField1, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( new JLabel( "по" ), new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add( dateTextField2, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

		// Passes the button's "updateCalendar" change on as "date1", with the same old and new
		// values.
		this.dateTextField1.addPropertyChangeListener( e -> {
			if( e.getPropertyName().equals( "updateCalendar" ) )
			{
				this.firePropertyChange( "date1", e.getOldValue(), e.getNewValue() );
			}
		} );
		this.dateTextField1.addChangeListener( e -> {
			// The old value is always the negation of the new one, so the two differ and
			// firePropertyChange never drops the event as unchanged.
			firePropertyChange( "showCalendar", !dateTextField1.isSelected(), dateTextField1.isSelected() );
		} );
		this.dateTextField2.addPropertyChangeListener( e -> {
			if( e.getPropertyName().equals( "updateCalendar" ) )
			{
				this.firePropertyChange( "date2", e.getOldValue(), e.getNewValue() );
			}
		} );
		this.dateTextField2.addChangeListener( e -> {
			firePropertyChange( "showCalendar", !dateTextField2.isSelected(), dateTextField2.isSelected() );
		} );
	}

	public void setLocalDateFrom( LocalDate localDate )
	{
		dateTextField1.setLocalDate( localDate );
	}

	public void setDateFrom( final Date date )
	{
		dateTextField1.setLocalDate( TimeUtils.convertDateToLocalDate( date ) );
	}

	public void setDateCalendar1( Calendar cal )
	{
		// A null Calendar clears the start date instead of being converted.
		dateTextField1.setLocalDate( cal != null ? TimeUtils.convertDateToLocalDate( cal.getTime() ) : null );
	}

	public void undoDateCalendar1()
	{
		dateTextField1.undoCalendar();
	}

	/**
	 * Returns a new Period on each call. Both ends go through the buttons' Calendars and are
	 * converted to Date by getDateFrom and getDateTo.
	 */
	public Period getPeriod()
	{
		Period result = new Period();
		result.setDateFrom( getDateFrom() );
		result.setDateTo( getDateTo() );
		return result;
	}

	public void setPeriod( Period period )
	{
		// A null period clears both dates, the same as reset.
		if( period != null )
		{
			setLocalDateFrom( period.getLocalDateFrom() );
			setLocalDateTo( period.getLocalDateTo() );
		}
		else
		{
			setLocalDateFrom( null );
			setLocalDateTo( null );
		}
	}

	public Calendar getDateCalendar1()
	{
		return dateTextField1.getCalendar();
	}

	public void setLocalDateTo( LocalDate localDate )
	{
		dateTextField2.setLocalDate( localDate );
	}

	public void setDateTo( final Date date )
	{
		dateTextField2.setLocalDate( TimeUtils.convertDateToLocalDate( date ) );
	}

	public void setDateCalendar2( final Calendar cal )
	{
		// A null Calendar clears the end date instead of being converted.
		dateTextField2.setLocalDate( cal != null ? TimeUtils.convertDateToLocalDate( cal.getTime() ) : null );
	}

	public void undoDateCalendar2()
	{
		dateTextField2.undoCalendar();
	}

	public Calendar getDateCalendar2()
	{
		return dateTextField2.getCalendar();
	}

	public void setDateString1( String dateString1 )
	{
		dateTextField1.setText( dateString1 );
	}

	public String getDateString1()
	{
		return dateTextField1.getText().trim();
	}

	public void setDateString2( String dateString2 )
	{
		dateTextField2.setText( dateString2 );
	}

	public String getDateString2()
	{
		return dateTextField2.getText().trim();
	}

	@Override
	public void setBorder( Border border )
	{
		super.setBorder( border );
	}

	public void reset()
	{
		dateTextField1.setLocalDate( null );
		dateTextField2.setLocalDate( null );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// Disabling a Swing container does not disable its children, so each button is switched on
		// or off here along with the panel.
		dateTextField1.setEnabled( enabled );
		dateTextField2.setEnabled( enabled );
		super.setEnabled( enabled );
	}

	public Date getDateFrom()
	{
		return TimeUtils.convertCalendarToDate( dateTextField1.getCalendar() );
	}

	public Date getDateTo()
	{
		return TimeUtils.convertCalendarToDate( dateTextField2.getCalendar() );
	}

	public LocalDate getLocalDateFrom()
	{
		return dateTextField1.getLocalDate();
	}

	@Override
	public synchronized void addFocusListener( FocusListener focusListener )
	{
		// super is not called, so the listener is attached only to the two buttons. It receives
		// their focus events, not the panel's own.
		dateTextField1.addFocusListener( focusListener );
		dateTextField2.addFocusListener( focusListener );
	}

	public LocalDate getLocalDateTo()
	{
		return dateTextField2.getLocalDate();
	}

	@Override
	public void setName( String name )
	{
		// The panel's name is copied to both buttons, so all three share one name.
		super.setName( name );
		dateTextField1.setName( name );
		dateTextField2.setName( name );
	}

}
