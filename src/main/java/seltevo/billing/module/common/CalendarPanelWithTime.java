/*
 * Implements a Swing picker for a date and a time of day, with two cards behind one CardLayout: a
 * calendar card (year column, month grid, six-week day grid) and a time card (hour and minute
 * grids), plus text fields, an OK button and a clear button. Every picker button and the OK button
 * update the shared calendarCurrent and call updateDate, which redraws all grids, labels and text
 * fields from it. setCalendar is expected to run before a day click or OK, because both clone
 * firstDate, which updateDate fills only once calendarCurrent is non-null. Listeners learn of a
 * day pick, OK or clear through the "updateCalendar" property event and read getTypeButtonPress to
 * tell which one happened.
 */
package seltevo.billing.module.common;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGMaskTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class CalendarPanelWithTime extends JPanel
{
    /**
     * Monday-first headers, matching updateDate, which starts every grid row on a Monday.
     */
    private static final String[] weekDays = {
        "Пн.","Вт.","Ср.","Чт.","Пт.","Сб.","Вс."
    };

    private static final Font fontBold  = new Font("Dialog",Font.BOLD,12);
    private static final Font fontPlain = new Font("Dialog",Font.PLAIN,10);
    private static final Font fontLabel = new Font("Dialog",Font.PLAIN,9);
    
    /**
     * The exact object passed to setCalendar, not a copy, and possibly null; returned unchanged by
     * getOldCalendar.
     */
    private Calendar calendarOld     = null;
    /**
     * The edited value, null before setCalendar and after a clear; month, year, hour and minute
     * clicks change this object in place, so a Calendar already returned by getCalendar sees those
     * changes.
     */
    private Calendar calendarCurrent = null;
    /**
     * The Sunday just before the first day-grid cell at midnight; day button i stands for
     * firstDate plus i+1 days.
     */
    private Calendar firstDate       = null;
    
    /**
     * Set to "day", "ok" or "x" just before the matching "updateCalendar" event; month, year, hour
     * and minute clicks leave it unchanged.
     */
    private String   typeButtonPress = null;

    private BGToggleButton calendarButton = new BGToggleButton();
    private BGToggleButton timeButton = new BGToggleButton();

    private JButton  buttonClear  = new JButton();
    
    private JPanel   panelDays    = new JPanel();
    private JPanel   panelMonth   = new JPanel();
    private JPanel   panelYear    = new JPanel();
    private JLabel   labelDate    = new JLabel();
    
    /**
     * Switches calendarAndTimePanel between the "calendar" and "time" cards; every switch also
     * flips fildCardLayout so the visible text field matches the visible card.
     */
    private CardLayout cardLayout = new CardLayout();
    private JPanel calendarAndTimePanel = null;
    private JPanel fieldPanel = null;
    
    private ButtonGroup buttonGroup = new ButtonGroup();
    
    private JPanel hourPanel = new JPanel();
    private JPanel minutPanel = new JPanel();
    
    private DateField dateField = new DateField();
    private TimeField timeField = new TimeField();
    
    /**
     * Switches fieldPanel between dateField ("date") and timeField ("time").
     */
    private CardLayout fildCardLayout = new CardLayout();
    
    /**
     * Dot-separated mask whose segments line up with the dd.MM.yyyy text that updateDate writes
     * and the OK handler parses.
     */
    private class DateField extends BGMaskTextField
    {
        DateField()
        {
            super("  .  .    ", ".",
                    new IntegerValidator(1, 31, 2),
                    new IntegerValidator(1, 12, 2),
                    new IntegerValidator());
            setHorizontalAlignment(JTextField.CENTER);
        }
    }
    
    /**
     * Colon-separated mask matching the HH:mm text that updateDate writes and the OK handler
     * parses.
     */
    private class TimeField extends BGMaskTextField
    {
        TimeField()
        {
            super("  :   ", ":",
                    new IntegerValidator(0, 23, 2),
                    new IntegerValidator(0, 59, 2));
            setHorizontalAlignment(JTextField.CENTER);
        }
    }
    
    /**
     * jbInit must run before buildButtons, since it gives the grid panels their layouts;
     * updateDate then returns at once because calendarCurrent is still null, so day and year
     * buttons stay blank until setCalendar.
     */
    public CalendarPanelWithTime()
    {
        try
        {
            jbInit();
            buildButtons();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        updateDate();
    }

    /**
     * Builds the layout: a top row of card toggles, the active text field, OK and clear, and below
     * it the two-card picker area.
     */
    private void jbInit() throws Exception
    {
    	GridLayout gridLayout = null;
    	JButton ok = new JButton();

    	this.setLayout(new GridBagLayout());

        JPanel calendarPanel = new JPanel (new GridBagLayout());
        
        // Seven rows of seven: one row of weekday labels and six week rows, enough for any month
        // however its first day falls.
        gridLayout = new GridLayout();
        panelDays.setLayout(gridLayout);
        gridLayout.setRows(7);
        gridLayout.setColumns(7);
        
        // Seven rows of two: one blank label row, then months 01–06 on the left and 07–12 on the
        // right as buildButtons adds them in pairs.
        gridLayout = new GridLayout();
        panelMonth.setLayout(gridLayout);
        gridLayout.setRows(7);
        gridLayout.setColumns(2);
        
        // One blank label row above six year buttons.
        gridLayout = new GridLayout();
        panelYear.setLayout(gridLayout);
        gridLayout.setRows(7);
        gridLayout.setColumns(1);
        
        labelDate.setFont(fontBold);
        labelDate.setText(" ");
        
        calendarPanel.setOpaque(false);
        panelDays.setOpaque(false);
    	calendarPanel.add(labelDate,            new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
                //  CENTER, NONE
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    	
    	calendarPanel.add(panelYear,            new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
    	calendarPanel.add(panelMonth,           new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
        
    	calendarPanel.add(panelDays,            new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    	
    	
    	//время
    	JPanel timePanel = new JPanel (new GridBagLayout());
    	JPanel minutBorderPanel = new JPanel (new GridBagLayout());
    	minutBorderPanel.setBorder(new BGTitleBorder("Минуты:"));
    	JPanel hourBorderPanel = new JPanel (new GridBagLayout());
    	hourBorderPanel.setBorder(new BGTitleBorder("Часы:"));
    	
    	// Six rows of two: minutes 00–25 on the left and 30–55 on the right in steps of five.
    	gridLayout = new GridLayout();
        minutPanel.setLayout(gridLayout);
        gridLayout.setRows(6);
        gridLayout.setColumns(2);
        
    	// Six rows of four: row i holds hours i, i+6, i+12 and i+18, so the first row reads 00 06
    	// 12 18.
    	gridLayout = new GridLayout();
        hourPanel.setLayout(gridLayout);
        gridLayout.setRows(6);
        gridLayout.setColumns(4);
        
        hourBorderPanel.add(hourPanel,   new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    	
        minutBorderPanel.add(minutPanel,   new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
    	timePanel.add(hourBorderPanel,   new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    	
    	timePanel.add(minutBorderPanel,   new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
    	
    	//меню
    	JPanel filterPanel = new JPanel(new GridBagLayout());
    	
    	// The group keeps exactly one of the two toggles selected, so the toggles act as tabs.
    	buttonGroup.add(calendarButton);
    	buttonGroup.add(timeButton);
    	
    	calendarButton.setSelected(true);
    	
    	calendarButton.setIcon(ClientUtils.getIcon("calend"));
    	calendarButton.setPreferredSize(new Dimension(30, 30));
    	
    	timeButton.setIcon(ClientUtils.getIcon("time.png"));
    	timeButton.setPreferredSize(new Dimension(30, 30));
    	
    	filterPanel.add(calendarButton,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                //CENTER, NONE
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
    	filterPanel.add(timeButton,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                //CENTER, NONE
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        
    	// Both text fields share one slot; only the one for the visible card is shown.
    	fieldPanel = new JPanel(fildCardLayout);
    	fieldPanel.add(dateField, "date");
    	fieldPanel.add(timeField, "time");
    	filterPanel.add(fieldPanel,  new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    	
    	filterPanel.add(ok,  new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                //CENTER, VERTICAL
                ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5), 0, 0));
    	
    	filterPanel.add(buttonClear,  new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                //CENTER, NONE
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    	
    	calendarAndTimePanel = new JPanel(cardLayout);
    	calendarAndTimePanel.add(calendarPanel, "calendar");
    	calendarAndTimePanel.add(timePanel, "time");
    	
    	this.add(filterPanel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    	
    	this.add(calendarAndTimePanel,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                //CENTER, BOTH
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    	
    	// Start on the calendar card and date field, in step with calendarButton being selected
    	// above.
    	cardLayout.show(calendarAndTimePanel, "calendar");
    	fildCardLayout.show(fieldPanel, "date");
    	
    	calendarButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	cardLayout.show(calendarAndTimePanel, "calendar");
            	fildCardLayout.show(fieldPanel, "date");
            }
        });
    	
    	timeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	cardLayout.show(calendarAndTimePanel, "time");
            	fildCardLayout.show(fieldPanel, "time");
            }
        });
    	
        buttonClear.setFont(fontBold);
        buttonClear.setMargin(new Insets(2, 2, 2, 2));
        buttonClear.setText(" X ");
        // Clears the value through the same path as the Escape key listener.
        buttonClear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonClear_actionPerformed();
            }
        });
        
        ok.setFont(fontBold);
        ok.setMargin(new Insets(2, 2, 2, 2));
        ok.setText("OK");
        
        // Enter and Escape both click OK; on Escape, keyListener also runs the clear action, so a
        // parsable field text can fire both an "ok" and an "x" event.
        KeyListener okKeyListener = new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                switch(e.getKeyCode())
                {
	                case KeyEvent.VK_ENTER:
	                	ok.doClick();
	                    break;
	                case KeyEvent.VK_ESCAPE:
	                    ok.doClick();
	                    break;
	                default:
                }
            }
        };
        
        // keyListener is a field whose initializer runs before the constructor body, so it is
        // already set when jbInit reaches here.
        dateField.addKeyListener(okKeyListener);
        dateField.addKeyListener(keyListener);
        
        // The listeners go on timePanel, the hour and minute card, not on timeField.
        timePanel.addKeyListener(okKeyListener);
        timePanel.addKeyListener(keyListener);
        
        ok.addKeyListener(okKeyListener);
        ok.addKeyListener(keyListener);
        
        // Joins the date and time text, parses it, and on success replaces calendarCurrent with a
        // fresh instance, so a Calendar earlier returned by getCalendar keeps its old value.
        ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				String date = dateField.getText();
				String time = timeField.getText();
				// The two field texts are joined with a space so they match the "dd.MM.yyyy
				// HH:mm" pattern; text that does not parse leaves the date as it was.
				Date parsed = TimeUtils.convertStringToDate(date+" "+time, "dd.MM.yyyy HH:mm");
				
				if (date != null && parsed != null)
				{
					typeButtonPress = "ok";
					
					// Cloning firstDate only supplies a new Calendar object; setTime then
					// overwrites its whole value with the parsed instant.
					calendarCurrent = (Calendar)firstDate.clone();
					calendarCurrent.setTime(parsed);
					updateDate();
					// The boolean old and new values differ, so the property event is always
					// delivered to listeners.
					firePropertyChange("updateCalendar", true, false);
				}
			}
		});
    }
    
    /**
     * setSelected fires no action event, so the card and field switches are repeated here by hand.
     */
    public void setCalendarView()
    {
    	calendarButton.setSelected(true);
    	cardLayout.show(calendarAndTimePanel, "calendar");
    	fildCardLayout.show(fieldPanel, "date");
    }
    
    /**
     * Fills the grids; every button's action command carries its value so one shared listener per
     * grid can read it back.
     */
    private void buildButtons()
    {
        JButton    button = null;
        JLabel     label  = null;

        Insets     insets = new Insets(0, 0, 0, 0);
        Dimension  dimension = new Dimension(26, 20);
        
        ActionListener dbal = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dayClick(e);
            }
        };

        ActionListener mbal = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                monthClick(e);
            }
        };

        ActionListener ybal = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                yearClick(e);
            }
        };
        
        ActionListener hbal = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                hourClick(e);
            }
        };

        ActionListener minbal = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	minuteClick(e);
            }
        };
        
        // The first seven panelDays children are labels, which is why updateDate starts its day
        // loop at index 7.
        for(int i=0;i<7;i++)
        {
            label = new JLabel(weekDays[i]);
            label.setFont(fontLabel);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            panelDays.add(label,null);
        }
        
        // 42 buttons make six weeks; the command is the cell index 0–41 that dayClick turns into a
        // day offset.
        for(int i=0;i<42;i++)
        {
            button = new JButton("  ");
            button.setActionCommand(String.valueOf(i));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            panelDays.add(button,null);
            button.addActionListener(dbal);
        }

        // Two blank labels fill the first row of the two-column month grid, so updateDate starts
        // its month loop at index 2.
        for(int i=0;i<2;i++)
        {
            label = new JLabel(" ");
            label.setFont(fontLabel);
            panelMonth.add(label,null);
        }
        
        // Commands are 0-based like Calendar.MONTH while the text is 1-based: command "0" shows
        // "01", command "6" shows "07".
        for(int i=0;i<6;i++)
        {
            button = new JButton("  ");
            button.setActionCommand(String.valueOf(i));
            button.setText("0"+String.valueOf(i+1));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            panelMonth.add(button,null);
            button.addActionListener(mbal);

            button = new JButton("  ");
            button.setActionCommand(String.valueOf(i+6));
            if( i+7<10 )
                button.setText("0"+String.valueOf(i+7));
            else
                button.setText(String.valueOf(i+7));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            panelMonth.add(button,null);
            button.addActionListener(mbal);
        }

        // The year column starts with one label, so year buttons sit at indices 1–6; updateDate
        // numbers them year-4 through year+1, which makes index 5 the bold current year.
        label = new JLabel(" ");
        label.setFont(fontLabel);
        panelYear.add(label,null);

        // The wider 40x20 size also applies to the minute and hour buttons added below.
        dimension = new Dimension(40,20);
        for(int i=0;i<6;i++)
        {
            button = new JButton("  ");
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            panelYear.add(button,null);
            button.addActionListener(ybal);
        }

        ((JButton) panelYear.getComponent(5)).setFont(fontBold);
        
        // Each row pairs minute i*5 with i*5+30, for example row 2 holds 10 and 40.
        for(int i=0;i<6;i++)
        {
            button = new JButton("  ");
            button.setActionCommand(String.valueOf(i*5));
            if( i*5<10 )
                button.setText("0"+String.valueOf(i*5));
            else
                button.setText(String.valueOf(i*5));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            minutPanel.add(button,null);
            button.addActionListener(minbal);

            button = new JButton("  ");
            button.setActionCommand(String.valueOf(i*5+30));
            button.setText(String.valueOf(i*5+30));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            minutPanel.add(button,null);
            button.addActionListener(minbal);
        }
        
        // Each row adds four hours i, i+6, i+12 and i+18 in grid order, for example row 5 holds
        // 05, 11, 17 and 23.
        for(int i=0;i<6;i++)
        {
            button = new JButton(" ");
            button.setActionCommand(String.valueOf(i));
            button.setText("0"+String.valueOf(i));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            hourPanel.add(button,null);
            button.addActionListener(hbal);
            
            button = new JButton(" ");
            button.setActionCommand(String.valueOf(i+6));
            if(i+6 < 10)
            	button.setText("0"+String.valueOf(i+6));
            else
            	button.setText(String.valueOf(i+6));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            hourPanel.add(button,null);
            button.addActionListener(hbal);
            
            button = new JButton(" ");
            button.setActionCommand(String.valueOf(i+12));
            button.setText(String.valueOf(i+12));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            hourPanel.add(button,null);
            button.addActionListener(hbal);
            
            button = new JButton(" ");
            button.setActionCommand(String.valueOf(i+18));
            button.setText(String.valueOf(i+18));
            button.setFont(fontPlain);
            button.setMargin(insets);
            button.setMinimumSize(dimension);
            button.setPreferredSize(dimension);
            hourPanel.add(button,null);
            button.addActionListener(hbal);
        }
    }

    /**
     * Redraws year numbers, month highlighting, the day grid, the date label and both text fields
     * from calendarCurrent, and recomputes firstDate; it does nothing while calendarCurrent is
     * null.
     */
    private void updateDate()
    {
        if( calendarCurrent==null )
        {
            return;
        }

        int year  = calendarCurrent.get(Calendar.YEAR);
        int month = calendarCurrent.get(Calendar.MONTH);

        // Starts from the 1st of the shown month at midnight, so the grid and firstDate carry no
        // time of day.
        Calendar calendar = new GregorianCalendar(year, month, 1);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Steps back to the Sunday before the Monday that opens the first row. Example: a 1st on
        // Wednesday (DAY_OF_WEEK 4) moves back 3 days to Sunday; a 1st on Sunday (1) moves back 7,
        // so that Sunday lands in the last cell of the first row.
        if( dayOfWeek==Calendar.SUNDAY )
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        else
            calendar.add(Calendar.DAY_OF_MONTH, 1-dayOfWeek);

        // Saved before the loop below advances calendar, so firstDate stays on the Sunday before
        // cell 0.
        firstDate       = (Calendar) calendar.clone();

        JButton button = null;

        // Year buttons are relabelled every time, so the column always spans four years back to
        // one year ahead of the shown year; clicking a year shifts the column with it.
        for(int i=1;i<panelYear.getComponentCount();i++)
        {
            button = (JButton) panelYear.getComponent(i);
            button.setActionCommand(String.valueOf(year-5+i));
            button.setText(String.valueOf(year-5+i));
        }

        // Month commands are 0-based, the same as Calendar.MONTH, so a plain string compare finds
        // the current month's button.
        String monthString = String.valueOf(month);
        for(int i=2;i<panelMonth.getComponentCount();i++)
        {
            button = (JButton) panelMonth.getComponent(i);
            if( monthString.equals(button.getActionCommand()) )
            {
                button.setFont(fontBold);
            }
            else
            {
                button.setFont(fontPlain);
            }
        }

        // Advances one day before each cell, so cell 0 is firstDate plus one day; days outside the
        // shown month stay clickable but are drawn plain and dark gray.
        for(int i=7;i<panelDays.getComponentCount();i++)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            button = (JButton) panelDays.getComponent(i);
            button.setText(""+calendar.get(Calendar.DAY_OF_MONTH));

            if( calendar.get(Calendar.MONTH)==month )
            {
                button.setFont(fontBold);
                button.setForeground(Color.black);
            }
            else
            {
                button.setFont(fontPlain);
                button.setForeground(Color.darkGray);
            }
        }

        // Label text is day, month name and year, for example "5 " plus the name at index 0 of
        // TimeUtils.monthNames plus " 2020" for January; the name array is indexed by the 0-based
        // month.
        StringBuilder buf = new StringBuilder();
        buf.append(calendarCurrent.get(Calendar.DAY_OF_MONTH));
        buf.append(' ');
        buf.append(TimeUtils.monthNames[month]);
        buf.append(' ');
        buf.append(year);
        
        labelDate.setText(buf.toString());
        
        // Both fields are rewritten on every redraw, so unconfirmed typed text is replaced by the
        // current value.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        dateField.setText(f.format(calendarCurrent.getTime()));
        
        f = new SimpleDateFormat("HH:mm");
        timeField.setText(f.format(calendarCurrent.getTime()));
        
        // Old value "" and a non-empty new text always differ, so "updateTitle" is delivered on
        // every redraw.
        firePropertyChange("updateTitle", "", buf.toString());
    }
    
    /**
     * Builds a new Calendar from firstDate, so the time of day resets to 00:00 and a cell from the
     * previous or next month moves the view to that month.
     */
    private void dayClick(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        calendarCurrent = (Calendar) firstDate.clone();
        typeButtonPress = "day";
        // Cell index i gives firstDate plus i+1 days; for example cell 0 is the Monday that opens
        // the grid.
        calendarCurrent.add(Calendar.DAY_OF_MONTH, Utils.parseInt(actionCommand,0)+1);
        updateDate();
        firePropertyChange("updateCalendar", true, false);
    }

    /**
     * Changes only the month field in place and fires no "updateCalendar" event.
     */
    private void monthClick(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        if( calendarCurrent==null )
        {
            return;
        }
        // The calendar stays lenient, so an overflowing day rolls forward: 31 January set to month
        // 1 in a non-leap year becomes 3 March.
        calendarCurrent.set(Calendar.MONTH, Utils.parseInt(actionCommand,0));
        updateDate();
    }

    private void yearClick(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        if( calendarCurrent==null )
        {
            return;
        }
        // A non-numeric command falls back to year 2000; 29 February moved to a non-leap year
        // becomes 1 March.
        calendarCurrent.set(Calendar.YEAR, Utils.parseInt(actionCommand,2000));
        updateDate();
    }
    
    private void hourClick(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        if( calendarCurrent==null )
        {
            return;
        }
        // Hour commands are 0–23, matching HOUR_OF_DAY; no "updateCalendar" event follows.
        calendarCurrent.set(Calendar.HOUR_OF_DAY, Utils.parseInt(actionCommand,0));
        updateDate();
    }
    
    /**
     * Sets the minute to the button's multiple of five in place; no "updateCalendar" event
     * follows.
     */
    private void minuteClick(ActionEvent e)
    {
    	String actionCommand = e.getActionCommand();
        if( calendarCurrent==null )
        {
            return;
        }
        calendarCurrent.set(Calendar.MINUTE, Utils.parseInt(actionCommand,0));
        updateDate();
    }

    /**
     * A null argument starts from the current moment; either way the time of day is cleared, so
     * the panel opens at 00:00 on that date.
     */
    public void setCalendar(Calendar c)
    {
        calendarOld     = c;
        // Clones the argument, so later edits never change the caller's object held in
        // calendarOld.
        calendarCurrent = c==null? new GregorianCalendar() : (Calendar)c.clone();
        
        // With the hour, AM/PM, minute, second and millisecond fields unset, recomputation treats
        // them as zero; the era is cleared as well and takes its default.
        calendarCurrent.clear(Calendar.MILLISECOND);
        calendarCurrent.clear(Calendar.SECOND);
        calendarCurrent.clear(Calendar.MINUTE);
        calendarCurrent.clear(Calendar.HOUR_OF_DAY);
        calendarCurrent.clear(Calendar.HOUR);
        calendarCurrent.clear(Calendar.AM_PM);
        calendarCurrent.clear(Calendar.ERA);

        updateDate();
    }
    
    /**
     * Returns the live object, not a copy, or null after a clear or before setCalendar.
     */
    public Calendar getCalendar()
    {
        return calendarCurrent;
    }
    
    public Calendar getOldCalendar()
    {
        return calendarOld;
    }
    
    /**
     * Leaves firstDate and the text fields as they were, so the day grid still shows the last
     * month and a day click picks a new date from it.
     */
    private void buttonClear_actionPerformed()
    {
        typeButtonPress = "x";
        // After a clear, the month, year, hour and minute buttons do nothing until setCalendar,
        // a day click or OK sets a date again.
        calendarCurrent = null;
        labelDate.setText(" ");
        firePropertyChange("updateCalendar", true, false);
    }
    
    /**
     * Escape here runs the clear action; it is attached to the same components as okKeyListener.
     */
    private KeyListener keyListener = new KeyAdapter()
    {
        public void keyPressed(KeyEvent e)
        {
            switch(e.getKeyCode())
            {
                case KeyEvent.VK_ESCAPE:
                    buttonClear_actionPerformed();
                    break;
                default:
            }
        }
    };
    
    /**
     * Hides or shows only the bold date label; the text and the "updateTitle" event keep being
     * updated either way.
     */
    public void setVisibleLabelDate(boolean value)
    {
        labelDate.setVisible(value);
        
	}
    
    /**
     * Returns the live date field, so outside changes to its text are what the OK handler reads
     * next.
     */
    public BGMaskTextField getDateField()
    {
    	return dateField;
    }
    
    /**
     * Holds the last action that fired "updateCalendar", or null if none has yet.
     */
    public String getTypeButtonPress()
    {
    	return this.typeButtonPress;
    }
}
