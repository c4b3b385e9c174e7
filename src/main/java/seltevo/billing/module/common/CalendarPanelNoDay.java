/*
 * Swing panel for choosing a month and year, with no day. setCalendar loads a copy of a Calendar
 * into calendarCurrent. Each change except Clear edits that object and then calls updateDate: the
 * month and year buttons, the arrow buttons, Ctrl+arrow keys, or the MM.yyyy text field with OK.
 * updateDate relabels the year buttons, bolds the current month, refreshes the label and field,
 * and stores the month's first day in firstDate. A null calendarCurrent means no date is selected,
 * set by Clear or Escape. Listeners learn of changes through the updateCalendar and updateTitle
 * property events.
 */
package seltevo.billing.module.common;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGMaskTextField;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class CalendarPanelNoDay extends JPanel
{
	private static final Font fontBold = new Font( "Dialog", Font.BOLD, 12 );
	private static final Font fontPlain = new Font( "Dialog", Font.PLAIN, 10 );
	private static final Font fontLabel = new Font( "Dialog", Font.PLAIN, 9 );

	/**
	 * Reference passed to setCalendar, stored as given without copying; getOldCalendar returns it.
	 */
	private Calendar calendarOld = null;
	/**
	 * The selected date; null before setCalendar and after Clear. The arrow and year actions
	 * change it in place, while month clicks and OK replace it.
	 */
	private Calendar calendarCurrent = null;
	/**
	 * First day of the shown month, rebuilt by updateDate. monthClick starts from it so setting
	 * the month cannot overflow: from 31 January, setting February on a day-31 calendar would roll
	 * into March, while from day 1 it stays 1 February.
	 */
	private Calendar firstDate = null;

	private JButton buttonMonthDec = new JButton();
	private JButton buttonClear = new JButton();
	private JButton buttonMonthInc = new JButton();

	private JPanel jPanel1 = new JPanel();
	private JPanel panelMonth = new JPanel();
	private JPanel panelYear = new JPanel();
	private JLabel labelDate = new JLabel();

	private class DateField extends BGMaskTextField
	{
		DateField()
		{
			// Two-part mask separated by a dot, matching the MM.yyyy text that updateDate writes
			// into the field.
			super("  .    ", ".", new IntegerValidator(1, 12, 2), new IntegerValidator());
			setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	private DateField dateField = new DateField();

	/**
	 * updateDate returns at once here because calendarCurrent is still null, so the year buttons
	 * stay blank until setCalendar runs.
	 */
	public CalendarPanelNoDay()
	{
		try {
			// jbInit attaches keyListener. That field is already set here even though it is
			// declared further down, because field initialisers run before the constructor body.
			jbInit();
			buildButtons();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		updateDate();
	}

	private void jbInit() throws Exception
	{
		GridLayout gridLayout = null;

		this.setLayout(new GridBagLayout());

		buttonMonthDec.setFont(fontBold);
		buttonMonthDec.setMargin(new Insets(2, 2, 2, 2));
		buttonMonthDec.setText(" < ");
		buttonMonthDec.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				buttonMonthDec_actionPerformed();
			}
		});

		buttonClear.setFont(fontBold);
		buttonClear.setMargin(new Insets(2, 2, 2, 2));
		buttonClear.setText(" X ");
		buttonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				buttonClear_actionPerformed();
			}
		});

		buttonMonthInc.setFont(fontBold);
		buttonMonthInc.setMargin(new Insets(2, 2, 2, 2));
		buttonMonthInc.setText(" > ");
		buttonMonthInc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				buttonMonthInc_actionPerformed();
			}
		});

		// Month grid is 7 rows by 2 columns: one row of two spacer labels, then six rows of paired
		// months. The year grid below is 7 by 1: one spacer, then six years.
		gridLayout = new GridLayout();

		panelMonth.setLayout(gridLayout);
		gridLayout.setRows(7);
		gridLayout.setColumns(2);

		gridLayout = new GridLayout();
		panelYear.setLayout(gridLayout);
		gridLayout.setRows(7);
		gridLayout.setColumns(1);

		jPanel1.setLayout(new GridBagLayout());

		labelDate.setFont(fontBold);
		labelDate.setText(" ");

		jPanel1.setOpaque(false);

		final JButton ok = new JButton();
		ok.setFont(fontBold);
		ok.setMargin(new Insets(2, 2, 2, 2));
		ok.setText("OK");

		// Enter and Escape in the field or on OK both press OK, which applies the typed text.
		KeyListener l = new KeyAdapter() {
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
				}
			}
		};

		// The shared keyListener is added as well, so Ctrl+arrows also work here, and Escape is
		// handled by both listeners.
		dateField.addKeyListener(l);
		dateField.addKeyListener(keyListener);
		ok.addKeyListener(l);
		ok.addKeyListener(keyListener);

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				String date = dateField.getText();
				if(date != null) {
					// setTime below overwrites the instant, so the clone of firstDate only
					// supplies the Calendar object and its settings. It needs updateDate to have
					// run once so that firstDate is set.
					calendarCurrent = (Calendar)firstDate.clone();
					calendarCurrent.setTime(TimeUtils.convertStringToDate(date, "MM.yyyy"));
					updateDate();
					// true and false differ, so the event always fires; it carries no data, only
					// the notice.
					firePropertyChange("updateCalendar", true, false);
				}
			}
		});

		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(dateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(ok, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));

		add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		jPanel1.add(buttonMonthDec, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(panel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		jPanel1.add(buttonClear, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		jPanel1.add(buttonMonthInc, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		add(labelDate, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		// Years go in column 0 and months in column 1, below the top row and label, which span
		// both columns.
		add(panelMonth, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		add(panelYear, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		buttonMonthInc.addKeyListener(keyListener);
		buttonMonthDec.addKeyListener(keyListener);
		buttonClear.addKeyListener(keyListener);
	}

	private KeyListener keyListener = new KeyAdapter()
	{
		public void keyPressed(KeyEvent e)
		{
			// Ctrl+Left/Right step one month and Ctrl+Up/Down one year; Escape without Ctrl clears
			// the date.
			if((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) > 0) {
				switch(e.getKeyCode()) {
					case  KeyEvent.VK_LEFT:
						buttonMonthDec_actionPerformed();
						break;
					case  KeyEvent.VK_UP:
						buttonYearInc_actionPerformed();
						break;
					case  KeyEvent.VK_RIGHT:
						buttonMonthInc_actionPerformed();
						break;
					case  KeyEvent.VK_DOWN:
						buttonYearDec_actionPerformed();
						break;
				}
			} else {
				switch(e.getKeyCode()) {
					case  KeyEvent.VK_ESCAPE:
						buttonClear_actionPerformed();
						break;
				}
			}
		}
	};

	private void buildButtons()
	{
		JButton button = null;
		JLabel label = null;
		ActionListener mbal, ybal;
		Insets insets = new Insets(0, 0, 0, 0);
		Dimension dimension = new Dimension(26, 20);

		mbal = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				monthClick(e);
			}
		};

		ybal = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				yearClick(e);
			}
		};

		// Two spacers fill the first grid row so the months line up with the years below
		// panelYear's single spacer.
		for(int i = 0; i < 2; i++)
		{
			label = new JLabel(" ");
			label.setFont(fontLabel);
			panelMonth.add(label, null);
		}

		// Each pass adds one row: month i+1 on the left and i+7 on the right, so i=0 gives 01 and
		// 07. Action commands are zero-based, 0 to 11, to match Calendar.MONTH; updateDate
		// compares against them to bold the current month.
		for(int i = 0; i < 6; i++)
		{
			button = new JButton("  ");
			button.setActionCommand(String.valueOf(i));
			button.setText("0" + String.valueOf(i + 1));
			button.setFont(fontPlain);
			button.setMargin(insets);
			button.setMinimumSize(dimension);
			button.setPreferredSize(dimension);
			panelMonth.add(button, null);
			button.addActionListener(mbal);
			button.addKeyListener(keyListener);

			button = new JButton("  ");
			button.setActionCommand(String.valueOf(i + 6));
			// Pads one-digit months with a zero, so i=2 gives 09 while i=3 gives 10.
			if( i + 7 < 10 )
				button.setText("0" + String.valueOf(i + 7));
			else
				button.setText( String.valueOf(i + 7) );
			button.setFont(fontPlain);
			button.setMargin(insets);
			button.setMinimumSize(dimension);
			button.setPreferredSize(dimension);
			panelMonth.add(button, null);
			button.addActionListener(mbal);
			button.addKeyListener(keyListener);
		}

		label = new JLabel(" ");
		label.setFont(fontLabel);
		panelYear.add(label, null);

		dimension = new Dimension(40, 20);

		// Year buttons get no text or command yet; updateDate fills both. Component 5, bolded
		// after this loop, is the one updateDate labels with the current year.
		for(int i = 0; i < 6; i++)
		{
			button = new JButton("  ");
			button.setFont(fontPlain);
			button.setMargin(insets);
			button.setMinimumSize(dimension);
			button.setPreferredSize(dimension);
			panelYear.add(button, null);
			button.addActionListener(ybal);
		}

		((JButton)panelYear.getComponent(5)).setFont(fontBold);
	}

	/**
	 * Does nothing to a cleared date; the following updateDate then also returns without
	 * redrawing.
	 */
	private void buttonYearDec_actionPerformed()
	{
		if(calendarCurrent != null) calendarCurrent.add(Calendar.YEAR, -1);
		updateDate();
	}

	private void buttonYearInc_actionPerformed()
	{
		if(calendarCurrent != null) calendarCurrent.add(Calendar.YEAR, 1);
		updateDate();
	}

	/**
	 * Calendar.add keeps the day inside the new month, so 31 January plus one month gives the last
	 * day of February.
	 */
	private void buttonMonthInc_actionPerformed()
	{
		if(calendarCurrent != null) calendarCurrent.add(Calendar.MONTH, 1);
		updateDate();
	}

	private void buttonMonthDec_actionPerformed()
	{
		if(calendarCurrent != null) calendarCurrent.add(Calendar.MONTH, -1);
		updateDate();
	}

	private void updateDate()
	{
		JButton button = null;
		int year, month;
		StringBuilder buf;

		// A cleared date redraws nothing, so the buttons and field keep the last month shown.
		if(calendarCurrent == null) return;

		year = calendarCurrent.get(Calendar.YEAR);
		month = calendarCurrent.get(Calendar.MONTH);
		Calendar calendar = new GregorianCalendar(year, month, 1);
		this.firstDate = (Calendar)calendar.clone();

		// Component 0 is the spacer, and component i shows year-5+i. For 2020 the buttons read
		// 2016 to 2021, with 2020 on component 5, the bold one.
		for(int i = 1; i < panelYear.getComponentCount(); i++)
		{
			button = (JButton)panelYear.getComponent(i);
			button.setActionCommand(String.valueOf(year - 5 + i));
			button.setText(String.valueOf(year - 5 + i));
		}

		String monthString = String.valueOf(month);
		// Components 0 and 1 are spacers. The remaining buttons carry commands 0 to 11, which are
		// compared with the zero-based month.
		for(int i = 2; i < panelMonth.getComponentCount(); i++)
		{
			button = (JButton)panelMonth.getComponent(i);
			if(monthString.equals(button.getActionCommand()))
				button.setFont(fontBold);
			else
				button.setFont(fontPlain);
		}

		buf = new StringBuilder();
		// Label reads day, month name, year: for day 15 of month index 2 in 2020 it is "15 ", then
		// monthNames[2], then " 2020".
		buf.append(calendarCurrent.get(Calendar.DAY_OF_MONTH)).append(' ');
		buf.append(TimeUtils.monthNames[month]).append(' ');
		buf.append(year);
		labelDate.setText(buf.toString());

		SimpleDateFormat f = new SimpleDateFormat("MM.yyyy");
		dateField.setText(f.format(calendarCurrent.getTime()));

		// The old value is "", and the text always contains at least the year, so the event fires
		// on every redraw.
		firePropertyChange("updateTitle", "", buf.toString());
	}

	private void monthClick(ActionEvent e)
	{
		// firstDate is set only by updateDate, so a click after Clear restores the last shown year
		// with the chosen month on day 1.
		calendarCurrent = (Calendar)firstDate.clone();

		String actionCommand = e.getActionCommand();
		// Falls back to 0, January, only when the command does not parse.
		calendarCurrent.set(Calendar.MONTH, Utils.parseInt(actionCommand, 0));
		updateDate();
		firePropertyChange("updateCalendar", true, false);
	}

	/**
	 * Does nothing to the date while calendarCurrent is null, e.g. after Clear. The default 2000
	 * is used only when the command does not parse.
	 */
	private void yearClick(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if(calendarCurrent != null) calendarCurrent.set(Calendar.YEAR, Utils.parseInt(actionCommand, 2000));
		updateDate();
	}

	public void setCalendar(Calendar calendar)
	{
		this.calendarOld = calendar;

		// A null argument selects the current time. Otherwise the panel works on a copy, so later
		// edits do not touch the caller's object.
		this.calendarCurrent = (calendar == null ?
			new GregorianCalendar() : (Calendar)calendar.clone());

		// Clears the time-of-day fields and ERA on the copy before the first redraw.
		calendarCurrent.clear(Calendar.MILLISECOND);
		calendarCurrent.clear(Calendar.SECOND);
		calendarCurrent.clear(Calendar.MINUTE);
		calendarCurrent.clear(Calendar.HOUR_OF_DAY);
		calendarCurrent.clear(Calendar.ERA);

		updateDate();
	}

	/**
	 * Returns the internal object itself, so changes made by the caller show up in the panel's
	 * state; returns null after Clear.
	 */
	public Calendar getCalendar()
	{
		return calendarCurrent;
	}

	public Calendar getOldCalendar()
	{
		return calendarOld;
	}

	private void buttonClear_actionPerformed()
	{
		// Only the label is blanked; the field, the buttons and firstDate keep the last month
		// shown.
		calendarCurrent = null;
		labelDate.setText(" ");
		firePropertyChange("updateCalendar", true, false);
	}

	public void setVisibleLabelDate(boolean value)
	{
		labelDate.setVisible(value);
	}

	public BGMaskTextField getDateField()
	{
		return dateField;
	}
}
