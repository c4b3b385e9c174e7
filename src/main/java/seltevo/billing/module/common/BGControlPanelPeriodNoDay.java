/*
 * Shows a "from" and "to" pair of calendar buttons labelled "с" and "по", exposed as a start date,
 * an end date and a Period. Each button's "updateCalendar" change is re-fired from the panel as
 * "date1" or "date2", so callers listen on the panel rather than on the buttons. Setters and
 * getters delegate straight to the two buttons, and optDateFrom and optDateTo wrap a missing date
 * in an empty Optional.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import ru.seltevo.common.model.Period;

/**
 * BGControlPanelPeriodNoDay - Обеспечение селектором выбора периода
 */
public class BGControlPanelPeriodNoDay
	extends JPanel
{
	private BGCalendarButtonNoDay dateTextField1 = new BGCalendarButtonNoDay();
	private BGCalendarButtonNoDay dateTextField2 = new BGCalendarButtonNoDay();

    /**
     * создаем компонент и устанавливаем слушателей
     */
	public BGControlPanelPeriodNoDay()
	{
		// A layout failure is only printed, so the panel still exists but may lack its children
		// and the date-forwarding listeners added at the end of jbInit.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		setLayout ( new GridBagLayout() );
		// Four cells in one row (label, start button, label, end button), with 5-pixel gaps and an
		// extra 5 pixels after the end button.
		add ( new JLabel("с"), new GridBagConstraints( 0, 0, 1, 1, 0, 0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add( dateTextField1, new GridBagConstraints( 1, 0, 1, 1, 0, 0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add ( new JLabel("по"), new GridBagConstraints( 2, 0, 1, 1, 0, 0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add( dateTextField2, new GridBagConstraints( 3, 0, 1, 1, 0, 0
			, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );


		dateTextField1.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Other property names from the button are ignored, and the old and new values are
                // passed on unchanged.
                if (evt.getPropertyName().equals( "updateCalendar" ))
                {
                    firePropertyChange( "date1",evt.getOldValue(), evt.getNewValue() );
                }
            }
        } );
	    dateTextField2.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals( "updateCalendar" ))
                {
                    firePropertyChange( "date2",evt.getOldValue(), evt.getNewValue() );
                }
            }
        } );
	}
	
	/**
	 * устанавливаем дату, с которой начинается период
	 */
	public void setDateCalendar1(Calendar dateCalendar1)
	{
		dateTextField1.setCalendar(dateCalendar1);
	}

	public void undoDateCalendar1()
	{
	    dateTextField1.undoCalendar();
	}
	/**
	 * получаем дату начала периода
	 */
	public Date getDateFrom()
	{
		// Returned as the button gives it; optDateFrom wraps the same value in an Optional that is
		// empty when the value is null.
		return dateTextField1.getDate();
	}

	public Optional<Date> optDateFrom()
	{
		return Optional.ofNullable(dateTextField1.getDate());
	}


	/**
	 * устанавливаем дату, которой заканчивается период
	 */
	public void setDateCalendar2(Calendar dateCalendar2)
	{
		dateTextField2.setCalendar(dateCalendar2);
	}

	public void undoDateCalendar2()
	{
	    dateTextField2.undoCalendar();
	}
	/**
	 * получаем дату конца периода
	 */
	public Date getDateTo()
	{
		return dateTextField2.getDate();
	}

	public Optional<Date> optDateTo()
	{
		return Optional.ofNullable(dateTextField2.getDate());
	}

	/**
	 * устанавливаем начальную дату, как она отбразится в селекоре
	 */
	public void setDateString1(String dateString1)
	{
		dateTextField1.setText(dateString1);
	}

	/**
	 * получаем дату начала периода в виде как она отображена в селекторе
	 */
	public String getDateString1()
	{
		return dateTextField1.getText().trim();
	}

	/**
	 * устанавливаем конечня дату, как она отбразится в селекоре
	 */
	public void setDateString2(String dateString2)
	{
		dateTextField2.setText(dateString2);
	}

	/**
	 * получаем дату конца периода в виде как она отображена в селекторе
	 */
	public String getDateString2()
	{
		return dateTextField2.getText().trim();
	}

	/**
	 * получаем период из компонентов
	 */
	public Period getPeriod()
	{
		// Both ends are read straight from the buttons, with no check of their order.
		return new Period(
		    dateTextField1.getDate(),
			dateTextField2.getDate());
	}

    @Override
    public void setBorder(Border border)
    {
        super.setBorder(border);
    }

	/**
	 * сбрасываем компоненты
	 */
    public void reset() {
        // Both ends are cleared by setting a null Calendar.
        dateTextField1.setCalendar( (Calendar) null );
        dateTextField2.setCalendar( (Calendar) null );
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two date buttons and the panel itself change state; the labels are left as they
        // are.
        dateTextField1.setEnabled(enabled);
        dateTextField2.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
