/*
 * Hosts a single date-and-time calendar button that fills the panel and exposes its value as
 * LocalDateTime, Date, Calendar or text. When the button reports "updateCalendar", the panel
 * re-fires that property with the same old and new values and then calls each action listener with
 * "date_changed". The setters replace the button's calendar or text and fire a "date" property
 * change built from the button text before and after, without calling action listeners.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JPanel;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Виджет для выбора даты и времени
 */
public class BGControlPanelDateWithTime extends JPanel
{
    private List<ActionListener> actionListeners = new ArrayList<>();

    private BGCalendarWithTimeButton dateButton = new BGCalendarWithTimeButton();

    public BGControlPanelDateWithTime()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        dateButton.addPropertyChangeListener("updateCalendar", evt -> { 
            firePropertyChange("updateCalendar", evt.getOldValue(), evt.getNewValue());
            fireActionEvent();
        });
    }

    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());

        add(dateButton, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Returns null while the button holds no calendar; getDate does the same.
     */
    public LocalDateTime getLocalDateTime()
    {
        Calendar calendar = dateButton.getCalendar();
        return calendar == null ? null : TimeUtils.convertDateToLocalDateTime(calendar.getTime());
    }
    
    public Date getDate() 
    {
        Calendar calendar = dateButton.getCalendar();
        return calendar == null ? null : calendar.getTime();
    }

    /**
     * A null argument clears the button; otherwise a new GregorianCalendar is built from the value
     * before it is handed to the button.
     */
    public void setLocalDateTime(LocalDateTime date)
    {
        // Text is read before the change so the "date" event carries the old and new display text.
        String oldValue = dateButton.getText();

        Calendar calendar = null;
        if(date != null)
        {
            calendar = new GregorianCalendar();
            calendar.setTime(TimeUtils.convertLocalDateTimeToDate(date));
        }

        dateButton.setCalendar(calendar);

        firePropertyChange("date", oldValue, dateButton.getText());
    }

    public void setDate(Date date)
    {
        String oldValue = dateButton.getText();

        Calendar calendar = null;
        if(date != null)
        {
            calendar = new GregorianCalendar();
            calendar.setTime(date);
        }

        dateButton.setCalendar(calendar);

        firePropertyChange("date", oldValue, dateButton.getText());
    }
    
    public Calendar getDateCalendar()
    {
        return dateButton.getCalendar();
    }

    public void setDateCalendar(final Calendar calendar)
    {
        String oldValue = dateButton.getText();

        dateButton.setCalendar(calendar);

        firePropertyChange("date", oldValue, dateButton.getText());
    }

    /**
     * Blank text and "00.00.0000 00:00" both become null before reaching the button.
     */
    public void setDateString(String date)
    {
        if(!Utils.notBlankString(date) || "00.00.0000 00:00".equals(date))
        {
            date = null;
        }

        String oldValue = dateButton.getText();

        dateButton.setText(date);
        firePropertyChange("date", oldValue, dateButton.getText());
    }

    public String getDateString()
    {
        return dateButton.getText().trim();
    }

    /**
     * Each listener gets a new event with this panel as source; only the "updateCalendar" handler
     * calls this.
     */
    private void fireActionEvent()
    {
        for(ActionListener actionListener : actionListeners)
            actionListener.actionPerformed(new ActionEvent(BGControlPanelDateWithTime.this, 0, "date_changed"));
    }

    public void addActionListener(ActionListener l)
    {
        actionListeners.add(l);
    }
}
