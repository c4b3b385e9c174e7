/*
 * Swing date picker that shows one month as a six-week grid starting on Monday, with year and
 * month navigation, a clear button and a dd.MM.yyyy text field with an OK button. calendarCurrent
 * holds the selected date and is null until setCalendar is called or after clearing. updateDate
 * redraws the grid, label and text field from calendarCurrent and records firstDate, the Sunday
 * just before the first grid cell. Day clicks and OK rebuild calendarCurrent from firstDate or the
 * typed text. Selection changes fire "updateCalendar", and every redraw fires "updateTitle" with
 * the label text.
 */
package seltevo.billing.module.common;

import java.awt.Color;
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
import java.text.ParseException;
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

public class CalendarPanel_v2 extends JPanel {
	/**
	 * Headers run Monday first to match the Monday-based grid that updateDate builds.
	 */
	private static final String weekDays[] = new String[] {
		"Пн.", "Вт.", "Ср.", "Чт.", "Пт.", "Сб.", "Вс."};

	private static final Font fontBold = new Font("Dialog", Font.BOLD, 12);
	private static final Font fontPlain = new Font("Dialog", Font.PLAIN, 10);
	private static final Font fontLabel = new Font("Dialog", Font.PLAIN, 9);

	/**
	 * Holds the exact reference passed to setCalendar, not a copy, so getOldCalendar can hand it
	 * back unchanged.
	 */
	private Calendar calendarOld = null;
	private Calendar calendarCurrent = null;
	/**
	 * The Sunday just before the first grid cell, so grid button i shows firstDate plus i+1 days.
	 * Day clicks and the OK parse both clone it.
	 */
	private Calendar firstDate = null;

	private JButton buttonYearDec = new JButton();
	private JButton buttonMonthDec = new JButton();
	private JButton buttonClear = new JButton();
	private JButton buttonMonthInc = new JButton();
	private JButton buttonYearInc = new JButton();
	private JPanel jPanel1 = new JPanel();
	private JPanel panelDays = new JPanel();
	private JLabel labelDate = new JLabel();
	private class DateField extends BGMaskTextField {
		DateField() {
			// The day and month segments get bounds 1..31 and 1..12, matching the dd.MM.yyyy
			// pattern used to read and write this field.
			super("  .  .    ", ".", new IntegerValidator(1, 31, 2),
				 new IntegerValidator(1, 12, 2), new IntegerValidator());
			setHorizontalAlignment(SwingConstants.CENTER);
		}
	}
	private DateField dateField = new DateField();

	/**
	 * Any exception from building the components is only printed. updateDate then returns early
	 * because no date has been set yet.
	 */
	public CalendarPanel_v2() {
		try {
			jbInit();
			buildButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateDate();

	}
	/**
	 * keyListener is already assigned when this runs, because field initializers execute before
	 * the constructor body.
	 */
	private void jbInit() throws Exception {
		this.setLayout(new GridBagLayout());

		buttonYearDec.setFont(fontBold);
		buttonYearDec.setMargin(new Insets(2, 2, 2, 2));
		buttonYearDec.setText("<<");
		buttonYearDec.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonYearDec_actionPerformed();
			}
		});

		buttonMonthDec.setFont(fontBold);
		buttonMonthDec.setMargin(new Insets(2, 2, 2, 2));
		buttonMonthDec.setText(" < ");
		buttonMonthDec.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonMonthDec_actionPerformed();
			}
		});

		buttonClear.setFont(fontBold);
		buttonClear.setMargin(new Insets(2, 2, 2, 2));
		buttonClear.setText(" X ");
		buttonClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonClear_actionPerformed();
			}
		});

		buttonMonthInc.setFont(fontBold);
		buttonMonthInc.setMargin(new Insets(2, 2, 2, 2));
		buttonMonthInc.setText(" > ");
		buttonMonthInc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonMonthInc_actionPerformed();
			}
		});

		buttonYearInc.setFont(fontBold);
		buttonYearInc.setMargin(new Insets(2, 2, 2, 2));
		buttonYearInc.setText(">>");
		buttonYearInc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonYearInc_actionPerformed();
			}
		});


		GridLayout gridLayout = new GridLayout();
		panelDays.setLayout(gridLayout);
		gridLayout.setRows(7);
		gridLayout.setColumns(7);

		jPanel1.setLayout(new GridBagLayout());
		labelDate.setFont(fontBold);
		labelDate.setText(" ");

		jPanel1.setOpaque(false);
		panelDays.setOpaque(false);

		final JButton ok = new JButton();

		ok.setFont(fontBold);
		ok.setMargin(new Insets(2, 2, 2, 2));
		ok.setText("OK");

		// Enter and Escape both trigger OK. On the field and the OK button, Escape also reaches
		// keyListener, which clears the date.
		KeyListener l = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					ok.doClick();
					break;
				case KeyEvent.VK_ESCAPE:
					ok.doClick();
					break;
				}
			}
		};

		dateField.addKeyListener(l);
		dateField.addKeyListener(keyListener);

		ok.addKeyListener(l);
		ok.addKeyListener(keyListener);

		ok.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String date = dateField.getText();
				if (date != null) {
					// Cloning firstDate keeps its calendar type and zone. setTime then replaces
					// the instant with the parsed one.
					Calendar parsed = (Calendar) firstDate.clone();

					// SimpleDateFormat is lenient by default, so an out-of-range day rolls over:
					// day 31 of a 30-day month becomes day 1 of the next month.
					SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");

					try {
						parsed.setTime(f.parse(date));
						calendarCurrent = parsed;

						updateDate();
						// The old and new values differ, so the event is always delivered.
						firePropertyChange("updateCalendar", true, false);
					}
					catch (ParseException ee) {
					}
				}
			}
		});

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(dateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(ok, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));

		this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		// The inner panel holds the text field and OK on row 0, spanning all five navigation
		// columns. Row 1 below it holds the five buttons.
		jPanel1.add(panel, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		jPanel1.add(buttonYearDec, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(buttonMonthDec, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(buttonClear, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(buttonMonthInc, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(buttonYearInc, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));


		this.add(labelDate, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		// Only the day grid has non-zero weights, so it takes all extra space when the panel
		// grows.
		this.add(panelDays, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		buttonMonthInc.addKeyListener(keyListener);
		buttonMonthDec.addKeyListener(keyListener);
		buttonYearInc.addKeyListener(keyListener);
		buttonYearDec.addKeyListener(keyListener);
		buttonClear.addKeyListener(keyListener);
	}
	/**
	 * Builds 7 weekday labels followed by 42 day buttons (six weeks), giving 49 components.
	 * updateDate depends on this order when it skips the first 7 by index.
	 */
	private void buildButtons() {
		Insets insets = new Insets(0, 0, 0, 0);
		final ActionListener bal = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dayClick(e);
			}
		};

		for(int i = 0; i <  7; i++) {
			JLabel label = new JLabel(weekDays[i]);
			label.setFont(fontLabel);
			label.setHorizontalAlignment(SwingConstants.CENTER);

			panelDays.add(label, null);
		}
		for(int i = 0; i < 42; i++) {
			JButton button = new JButton("  ");
			// The command is the zero-based button index that dayClick turns back into a date.
			button.setActionCommand(String.valueOf(i));
			button.setFont(fontPlain);
			button.setMargin(insets);

			panelDays.add(button, null);
			button.addActionListener(bal);
			button.addKeyListener(keyListener);
		}
	}
	private void buttonYearDec_actionPerformed() {
		if (calendarCurrent != null)
			calendarCurrent.add(Calendar.YEAR, -1);
		updateDate();
	}
	/**
	 * This listener is attached to every navigation button, every day button, the text field and
	 * OK, so the shortcuts work wherever focus is.
	 */
	private KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			// Ctrl + arrows switch month and year, Escape clears the date
			if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) > 0) {
				switch(e.getKeyCode()) {
				case KeyEvent.VK_RIGHT:
					buttonMonthInc_actionPerformed();
					break;
				case KeyEvent.VK_LEFT:
					buttonMonthDec_actionPerformed();
					break;
				case KeyEvent.VK_UP:
					buttonYearInc_actionPerformed();
					break;
				case KeyEvent.VK_DOWN:
					buttonYearDec_actionPerformed();
					break;
				}
			} else {
				switch(e.getKeyCode()) {
				case KeyEvent.VK_ESCAPE:
					buttonClear_actionPerformed();
					break;
				}
			}
		}
	};

	private void buttonYearInc_actionPerformed() {
		if (calendarCurrent != null)
			calendarCurrent.add(Calendar.YEAR, 1);
		updateDate();
	}
	private void buttonMonthInc_actionPerformed() {
		if (calendarCurrent != null)
			calendarCurrent.add(Calendar.MONTH, 1);
		updateDate();
	}
	private void buttonMonthDec_actionPerformed() {
		if (calendarCurrent != null)
			calendarCurrent.add(Calendar.MONTH, -1);
		updateDate();
	}
	/**
	 * Does nothing while no date is selected, so the grid, label and field keep their last
	 * contents after a clear.
	 */
	private void updateDate() {
		if (calendarCurrent == null)
			return;
		int year = calendarCurrent.get(Calendar.YEAR);
		int month = calendarCurrent.get(Calendar.MONTH);
		int dayOfWeek;

		Calendar calendar = new GregorianCalendar(year, month, 1);

		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// With Sunday as 1 and Monday as 2, shifting by 1 - dayOfWeek lands on the Sunday before
		// the 1st. For a month starting on a Wednesday (4) it moves back 3 days, so the first cell
		// is the Monday two days before the 1st. When the 1st is itself a Sunday, that shift would
		// be 0 and the grid would begin on the 2nd, dropping the 1st. Going back 7 days puts the
		// 1st in the last column of the first row instead.
		if (dayOfWeek == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, -7);
		}
		else
			calendar.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek);

		firstDate = (Calendar) calendar.clone();

		// Index 7 skips the weekday labels. The increment comes before the read, so cell i shows
		// firstDate + i + 1.
		for(int i = 7; i < panelDays.getComponentCount(); i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			JButton button = (JButton) panelDays.getComponent(i);

			button.setText(calendar.get(Calendar.DATE) + "");

			// Days of the displayed month are bold black. Spill-over days from the neighbouring
			// months are plain dark gray.
			if (calendar.get(Calendar.MONTH) == month)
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
		StringBuilder buf = new StringBuilder();
		buf.append(calendarCurrent.get(Calendar.DATE));
		buf.append(' ');
		// The month index is zero-based, as Calendar.MONTH returns it.
		buf.append(TimeUtils.monthNames[month]);
		buf.append(' ');
		buf.append(year);
		labelDate.setText(buf.toString());
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		dateField.setText(f.format(calendarCurrent.getTime()));

		// The new value always contains spaces, so it never equals the empty old value and the
		// event always fires.
		firePropertyChange("updateTitle", "", buf.toString());
	}
	private void dayClick(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		calendarCurrent = (Calendar) firstDate.clone();
		// Mirrors updateDate's numbering: button i is firstDate + i + 1 days. Button 0 is
		// therefore the first grid cell.
		calendarCurrent.add(Calendar.DATE, Utils.parseInt(actionCommand, 0) + 1);
		updateDate();
		firePropertyChange("updateCalendar", true, false);
	}
	/**
	 * Выбор даты календарем
	 *
	 * @param calendar
	 */
	public void setCalendar(Calendar calendar) {
		calendarOld = calendar;
		// Navigation mutates calendarCurrent in place, so the clone keeps the caller's object
		// untouched. A null argument starts from the current date and time.
		calendarCurrent = calendar == null ? new GregorianCalendar() : (Calendar)calendar.clone();
		calendarCurrent.clear(Calendar.MILLISECOND); // чтоб игнорировать милисекунды
		calendarCurrent.clear(Calendar.SECOND);
		calendarCurrent.clear(Calendar.MINUTE);
		// HOUR_OF_DAY, HOUR and AM_PM are all cleared so no time field survives, and the
		// recomputed time falls to the start of the day.
		calendarCurrent.clear(Calendar.HOUR_OF_DAY);
		calendarCurrent.clear(Calendar.HOUR);
		calendarCurrent.clear(Calendar.AM_PM);
		calendarCurrent.clear(Calendar.ERA);
		updateDate();
	}
	/**
	 * Returns the live internal object, which later navigation keeps changing, or null after a
	 * clear.
	 */
	public Calendar getCalendar() {
		return calendarCurrent;
	}
	public Calendar getOldCalendar() {
		return calendarOld;
	}
	private void buttonClear_actionPerformed() {
		// firstDate and the grid remain, so a day click or OK after clearing still selects a date,
		// while navigation does nothing until then.
		calendarCurrent = null;
		labelDate.setText(" ");
		firePropertyChange("updateCalendar", true, false);
	}
	/**
	 * Hides or shows only the day, month and year label. The grid and the text field stay visible.
	 */
	public void setVisibleLabelDate(boolean value) {
		labelDate.setVisible(value);
	}
}
