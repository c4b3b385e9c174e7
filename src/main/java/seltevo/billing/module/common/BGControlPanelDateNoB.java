/*
 * Wraps a calendar button in a panel with optional previous-day, next-day and today buttons,
 * hidden until setButtonMove or setButtonNow turn them on. Date changes are reported as a "date"
 * property change carrying the old and new button text, with oldValue remembering the last text
 * sent. The setters fire that property change themselves, while action listeners are called only
 * from fireActionEvent, which runs when the calendar button reports "updateCalendar". Name, focus
 * listeners and the enabled state are passed on to the inner buttons.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGCalendarButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Виджет для выбора даты.
 * Есть опциональные кнопки "Предыдущая дата" (<), "Следующая дата" (>) и "Сегодня", по умолчанию спрятаны
 * 
 * PropertyChangeEvents:
 * date - событие на изменение даты 
 * showCalendar - изменение выбора (выбрана/не выбрана календарная кнопка)
 */
public class BGControlPanelDateNoB extends JPanel
{
    private List<ActionListener> actionListeners = new ArrayList<>();

    private BGCalendarButton dateButton = new BGCalendarButton();
    private BGButton nowButton = new BGButton();
    private BGButton decButton = new BGButton();
    private BGButton incButton = new BGButton();

    private boolean buttonNow = false;
    private boolean buttonMove = false;

    /**
     * Last text sent as the "date" new value; it starts empty, so the first event reports "" as
     * its old value.
     */
    private String oldValue = new String();

    public BGControlPanelDateNoB(Calendar calendar)
    {
        // Chains to the no-argument constructor so the buttons and listeners exist before the date
        // is set.
        this();
        
        setDateCalendar(calendar);
    }

    public BGControlPanelDateNoB()
    {
        try
        {
            // Layout failures are printed and swallowed, leaving a partly built panel instead of a
            // failed constructor.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        dateButton.addPropertyChangeListener("updateCalendar", evt -> fireActionEvent());
        // Old and new values always differ here, so "showCalendar" is fired on every change event
        // of the calendar button, not only when selection flips.
        dateButton.addChangeListener(e -> firePropertyChange("showCalendar", !dateButton.isSelected(), dateButton.isSelected()));

        nowButton.addActionListener(e -> setLocalDate(LocalDate.now()));
        
        // Shared by both arrow buttons: the action command "-1" or "1" is parsed to a day count
        // and added to the current calendar, so day D becomes D-1 or D+1; nothing happens while no
        // date is set.
        ActionListener actionListener = e -> {
            Calendar calendar = getDateCalendar();
            if (calendar != null) {
                calendar.add(Calendar.DAY_OF_MONTH, Utils.parseInt(e.getActionCommand()));
                setDateCalendar(calendar);
            }
        };
        
        decButton.setActionCommand("-1");
        decButton.addActionListener(actionListener);
        
        incButton.setActionCommand("1");
        incButton.addActionListener(actionListener);
    }

    /**
     * Visibility comes from the flags, which are false at this point, so the arrows and the today
     * button start hidden.
     */
    private void jbInit() throws Exception
    {
        decButton.setVisible(buttonMove);
        incButton.setVisible(buttonMove);
        nowButton.setVisible(buttonNow);

        nowButton.setText("Сегодня");
        decButton.setIcon(ClientUtils.getIcon("to_prev.gif"));
        incButton.setIcon(ClientUtils.getIcon("to_next.gif"));

        decButton.setFocusable(false);
        incButton.setFocusable(false);
        nowButton.setFocusable(false);

        setLayout(new GridBagLayout());

        // Left to right: previous, calendar, next, today; the wider left gap sets the today button
        // apart from the arrows.
        add(decButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
        add(dateButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        add(incButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 2, 0, 0), 0, 0));
        add(nowButton, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 7, 0, 0), 0, 0));
    }

    public Calendar getDateCalendar()
    {
        return dateButton.getCalendar();
    }
    
    public Date getDate() 
    {
        return TimeUtils.convertCalendarToDate(getDateCalendar());
    }
    
    public LocalDate getLocalDate()
    {
        return TimeUtils.convertDateToLocalDate(getDate());
    }
    
    /**
     * The today button and setDateCalendar both end here; the text after setLocalDate becomes both
     * the event's new value and the next oldValue.
     */
    public void setLocalDate(LocalDate localDate)
    {
        dateButton.setLocalDate(localDate);
        firePropertyChange("date", oldValue, dateButton.getText());
        oldValue = dateButton.getText();
    }

    /**
     * @param dateCalendar - устанавливаемая дата
     */
    @Deprecated
    public void setDateCalendar(final Calendar dateCalendar)
    {
        // A null calendar is passed on as a null LocalDate.
        setLocalDate(dateCalendar == null ? null : TimeUtils.convertDateToLocalDate(dateCalendar.getTime()));
    }

    public void setDateString(String date)
    {
        // Null and "00.00.0000" are both shown as empty text.
        if(date == null || "00.00.0000".equals(date))
        {
            date = "";
        }

        dateButton.setText(date);
        firePropertyChange("date", oldValue, dateButton.getText());
        oldValue = dateButton.getText();
    }

    public String getDateString()
    {
        return dateButton.getText().trim();
    }

    /**
     * Fires "date" before the action listeners run, so a listener calling getDateString sees the
     * same text the property event carried.
     */
    private void fireActionEvent()
    {
        firePropertyChange("date", oldValue, dateButton.getText());
        oldValue = dateButton.getText();

        for(ActionListener actionListener : actionListeners)
            actionListener.actionPerformed(new ActionEvent(BGControlPanelDateNoB.this, 0, "date_changed"));
    }

    public void addActionListener(ActionListener l)
    {
        actionListeners.add(l);
    }

    public boolean isButtonNow()
    {
        return buttonNow;
    }

    public void setButtonNow(boolean buttonNow)
    {
        this.buttonNow = buttonNow;
        nowButton.setVisible(buttonNow);
    }

    public boolean isButtonMove()
    {
        return buttonMove;
    }

    public void setButtonMove(boolean buttonMove)
    {
        this.buttonMove = buttonMove;
        decButton.setVisible(buttonMove);
        incButton.setVisible(buttonMove);
    }

    /**
     * Propagates to all four buttons, whether visible or not.
     */
    public void setEnabled(boolean isEnabled)
    {
        super.setEnabled(isEnabled);

        dateButton.setEnabled(isEnabled);
        incButton.setEnabled(isEnabled);
        decButton.setEnabled(isEnabled);
        nowButton.setEnabled(isEnabled);
    }

    /**
     * Focus listeners are registered on the calendar button, so focus events come from that button
     * rather than the panel.
     */
    public synchronized void addFocusListener(FocusListener focusListener)
    {
        dateButton.addFocusListener(focusListener);
    }

    /**
     * The name is kept on the calendar button and getName reads it back from there.
     */
    @Override
    public void setName(String name)
    {
        dateButton.setName(name);
    }

    @Override
    public String getName()
    {
        return dateButton.getName();
    }
}
