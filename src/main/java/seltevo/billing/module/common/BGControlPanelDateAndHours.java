/*
 * Offers a row of toggle buttons for picking a recent window counted in hours back from now, plus
 * a calendar button for a whole day, and turns the choice into a from/to time pair. Each button
 * stores its choice through setPeriod into the shared hoFrom, hourTo and date fields, then
 * performAction notifies the listeners, which can read getTimeFrom and getTimeTo afterwards. A
 * null date means hour mode, measured from the clock when a getter is called; a non-null date
 * means day mode. All six buttons share one ButtonGroup, so only one shows as selected.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ru.seltevo.bgbilling.client.common.BGCalendarButton;
import ru.seltevo.common.TimeUtils;

/** 
 * Виджет для выбора: на какие сутки или период в часах от текущего (назад) недо отображать,
 * или сутки взять из BGCalendarButton
 */
public class BGControlPanelDateAndHours extends JPanel
{
    /**
     * Start values match the first button, which the constructor selects: from one hour ago up to
     * now.
     */
    private Integer hourTo = 0;
    private Integer hoFrom = -1;
    /**
     * Null selects hour mode; when set, it holds the calendar button's time and overrides both
     * hour offsets.
     */
    private Date date;
    
    private ButtonGroup buttonGroup = new ButtonGroup();
    private BGCalendarButton dayButton = new BGCalendarButton();
    List<ActionListener> actionList= new ArrayList<>();
    
    public BGControlPanelDateAndHours()
    {
        setLayout(new GridBagLayout());
        
        // The calendar button's default day is two days before today, passed through
        // TimeUtils.clearCalendarHour before it is stored under the "date" client property and
        // shown as dd.MM.yyyy.
        Calendar d = new GregorianCalendar();
        d.add(Calendar.DAY_OF_MONTH, -2);
        TimeUtils.clearCalendarHour(d);
        
        dayButton.putClientProperty("date", d);
        dayButton.setText(TimeUtils.format(d, "dd.MM.yyyy"));
        
        // Ranges are negative hour offsets and the label negates them, so (0, -1) reads "0 - 1"
        // and (-8, -24) reads "8 - 24".
        JToggleButton firstButton = addButton(0, -1);
        firstButton.setSelected(true);
        add(firstButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER
            , GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        add(addButton(-1, -2), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER
            , GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        add(addButton(-2, -4), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER
            , GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        add(addButton(-4, -8), new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER
            , GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        add(addButton(-8, -24), new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER
            , GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        add(dayButton, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER
            , GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        dayButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The calendar is null after a clear (Ctrl+Delete); restore the two-days-back
                // default so getCalendar() is non-null below.
                if (dayButton.getCalendar() == null) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.add(Calendar.DAY_OF_MONTH, -2);
                    TimeUtils.clearCalendarHour(calendar);
                    
                    dayButton.putClientProperty("date", calendar);
                    dayButton.setText(TimeUtils.format(calendar, "dd.MM.yyyy"));
                }
                // The 1, 1 hour values are stored but not used by getTimeFrom or getTimeTo while
                // date is non-null; getHourTo and getHourFrom then return -1.
                setPeriod(1, 1, dayButton.getCalendar().getTime());
                performAction();
            }
        });
        
        // Same handling as the action listener, for the "updateCalendar" property the calendar
        // button fires; other property names are ignored.
        dayButton.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if(evt.getPropertyName().equals("updateCalendar"))
                {
                    if (dayButton.getCalendar() == null) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.DAY_OF_MONTH, -2);
                        TimeUtils.clearCalendarHour(calendar);
                        
                        dayButton.putClientProperty("date", calendar);
                        dayButton.setText(TimeUtils.format(calendar, "dd.MM.yyyy"));
                    }

                    setPeriod(1, 1, dayButton.getCalendar().getTime());
                    performAction();
                }
            }
        });
        
        // Being in the group means picking a day deselects whichever hour button was on, and the
        // reverse.
        buttonGroup.add(dayButton);
    }
    
    /**
     * Each listener gets a new event with this panel as source and command "ok"; it runs after
     * setPeriod, so the getters already reflect the new choice.
     */
    private void performAction(){
        for(ActionListener a: actionList){
            a.actionPerformed(new ActionEvent(BGControlPanelDateAndHours.this, 0, "ok"));
        }
    }
    
    /**
     * Creates one hour-range toggle and registers it in the button group; the caller places it in
     * the layout.
     */
    private JToggleButton addButton(final int hourTo, final int hourFrom){
        JToggleButton b = new JToggleButton(-hourTo + " - " + -hourFrom);
        b.setToolTipText(b.getText() + " часов назад");
        b.setMargin(new Insets(2, 2, 2, 2));
        
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setPeriod(hourTo, hourFrom, null);
                performAction();        
                    
                dayButton.clearOldCalendar();
            }
        });
        
        buttonGroup.add(b);

        return b;
    }
    
    private void setPeriod(Integer hourTo, Integer hourFrom, Date date)
    {
        this.hoFrom = hourFrom;
        this.hourTo = hourTo;
        
        this.date = date;
    }
    
    /**
     * Hour mode with the "2 - 4" button: hoFrom is -4, so the result is the current time minus
     * four hours.
     */
    public Date getTimeFrom(){
        if(date != null)
            return date;
        
        Calendar c = new GregorianCalendar();
        c.add(Calendar.HOUR_OF_DAY, hoFrom);
        
        return c.getTime();
    }
    
    /**
     * Day mode returns date plus one day, so a day D spans D to D+1; in hour mode "2 - 4" gives
     * now minus two hours and the first button gives now itself.
     */
    public Date getTimeTo(){
        if(date != null)
        {
            Calendar c = new GregorianCalendar();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, 1);
            
            return c.getTime();
        }
        
        Calendar c = new GregorianCalendar();
        c.add(Calendar.HOUR_OF_DAY, hourTo);
        
        return c.getTime();
    }

    public void addActionListener(ActionListener a){
        actionList.add(a);
    }

    /**
     * Negated back to the label value, e.g. 2 for the "2 - 4" button.
     */
    public Integer getHourTo()
    {
        return -hourTo;
    }

    public Integer getHourFrom()
    {
        return -hoFrom;
    }

    public Date getDate()
    {
        return date;
    }
}
