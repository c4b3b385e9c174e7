/*
 * Shows a month selector with previous and next arrows, a month-and-year button that opens a
 * popup, and two day fields that narrow the period inside that month. The current month is kept in
 * date, and setDate derives maxDay from it. The getters read the day fields, clamp them against
 * maxDay and beginDay, and build dates in that month. Month steps and a final popup choice notify
 * the listeners kept in listeners, while the day fields pass events to the same listeners
 * directly. An empty day field means the edge of the month: day 1 for the start and maxDay for the
 * end.
 */
package seltevo.billing.module.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

/**
 * BGControlPanelMonthAndDays - бэеспечение селектором выбора периода
 * c месяцами и днями
 */
public class BGControlPanelMonthAndDays
	extends JPanel
{
	/**
	 * Used only by getDateString1 and getDateString2, which return an empty string instead when
	 * the date is null.
	 */
	private DateTimeFormatter format = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	/**
	 * Number of days in the month of date. It starts at 1, but the constructor's setDate call
	 * replaces it before any getter can run.
	 */
	private int maxDay = 1;
	private LocalDate date = LocalDate.now();
	/**
	 * Hold the last computed results; when date is null the getters return these unchanged, or
	 * null if nothing was ever computed.
	 */
	private LocalDate beginDate;
    private LocalDate endDate;
	/**
	 * Last clamped day numbers. getEndDate checks against beginDay, so beginDay must be current
	 * before the end date is read.
	 */
	private int beginDay;
	private int endDay;
	private IntTextField fromDay = new IntTextField();
	private IntTextField toDay = new IntTextField();

	private BGButton decMonth = new BGButton();
	private BGButton addMonth = new BGButton();
	private BGButton monthYearButton = new BGButton();
    //название кнопок размещать в ряд (имеет значение false)
	private boolean inRow = false;
	//окно с кнопками выбора: год, месяц
	private BGPopup popup = null;
	/**
	 * Receives month changes and final popup picks through fireActionPerformed.
	 */
	private Vector<ActionListener> listeners = new Vector<ActionListener>();
	
	public BGControlPanelMonthAndDays() {
		this(false);
	}

	public BGControlPanelMonthAndDays(boolean inRow) {
		this.inRow = inRow;
		try {
			// A failure while building the layout is only printed, so the panel is still
			// constructed and setDate still runs.
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// setDate runs before the width is fixed, so the button already shows the month text; its
		// preferred height is kept and only the width is forced to 150.
		setDate(LocalDate.now());
		//настраиваем кнопку в компоненте, которая управляет окном выбора
        //между году и месяцем
        Dimension dimension = monthYearButton.getPreferredSize();
		dimension.width = 150;
		monthYearButton.setPreferredSize(dimension);
		monthYearButton.addActionListener(new ActionListener()
		{	
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setPopupVisible(true);
			}
		});
	}

	/**
	 * создание основного компонента
	 */
	private void jbInit() throws Exception
	{
		// The arrow buttons carry their step as the action command, so one listener parses "1" or
		// "-1" into the number of months to move.
		ActionListener monthActionListener = e -> month_actionPerformed(Integer.parseInt(e.getActionCommand()));

		//настройка кнопок выбора только месяца
		addMonth.setIcon(ClientUtils.getIcon("to_next.gif"));
		addMonth.setText("");
		addMonth.setActionCommand("1");
		addMonth.addActionListener(monthActionListener);

		decMonth.setIcon(ClientUtils.getIcon("to_prev.gif"));
		decMonth.setText("");
		decMonth.setActionCommand("-1");
		decMonth.addActionListener(monthActionListener);

		fromDay.setColumns(5);
		fromDay.setHorizontalAlignment(SwingConstants.CENTER);
		// The 1..31 limits apply to every month; the real per-month limit comes from maxDay in the
		// setters and getters.
		fromDay.setMaxValue(31L);
		fromDay.setMinValue(1L);

		toDay.setColumns(5);
		toDay.setHorizontalAlignment(SwingConstants.CENTER);
		toDay.setMaxValue(31L);
		toDay.setMinValue(1L);

        //дни размещаем компонент
		JPanel daysPanel = new JPanel(new GridBagLayout());
		daysPanel.add(new JLabel("дни: c "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		daysPanel.add(fromDay, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		daysPanel.add(new JLabel(" по "), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		daysPanel.add(toDay, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        //размещаем все на главной панели
		setLayout(new GridBagLayout());
		// In a row, all four parts share row 0 and stretch horizontally. Otherwise the arrows and
		// month button sit in row 0, and the day panel takes row 1 across all three columns,
		// pushed to the east.
		if(inRow)
		{
			add(decMonth, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0
					, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			add(monthYearButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
					, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
			add(addMonth, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0
					, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
			add(daysPanel, new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0
					, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		else
		{
			add(decMonth, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			add(monthYearButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			add(addMonth, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			add(daysPanel, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 0), 0, 0));
		}
	}

	/**
	 * обработчик на нажатие названия кнопок, записанного в action command
	 * управляет добавлением/вичитанием месяца на номер месяца в качестве параметра
	 */
	private void month_actionPerformed(int step)
	{
		// A zero step changes nothing and fires no event. LocalDate.plusMonths clamps the day to
		// the new month's length, so day 31 moved into a 30-day month becomes day 30; only the
		// month matters here because setDate recomputes maxDay.
		if(step != 0)
		{
			date = date.plusMonths(step);
			setDate(date);
			fireActionPerformed();
		}
	}

	/**
	 * устанавливаем день начала периода и пересчитываем компоненты, если надо
	 */
	public void setBeginDay(int beginDay)
	{
		// Out-of-range values fall back to 1, so 35 in a 30-day month gives 1. Day 1 clears the
		// field instead of writing it, because getBeginDate reads an empty field back as day 1.
		this.beginDay = beginDay >= 1 && beginDay <= maxDay ? beginDay : 1;
		if(this.beginDay == 1)
		{
			try
			{
				Document doc = fromDay.getDocument();
				doc.remove(0, doc.getLength());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			fromDay.setValue(this.beginDay);
		}
	}

	/**
	 * устанавливаем день конца периода и пересчитываем компоненты, если надо
	 */
	public void setEndDay(int endDay)
	{
		// The end day must lie between beginDay and maxDay, otherwise it becomes maxDay; with
		// beginDay 10, a value of 5 gives maxDay. Storing maxDay clears the field, because
		// getEndDate reads an empty field as maxDay. Call setBeginDay first, since this check uses
		// the stored beginDay.
		this.endDay = endDay >= beginDay && endDay <= maxDay ? endDay : maxDay;
		if(this.endDay == maxDay)
		{
			try
			{
				Document doc = toDay.getDocument();
				doc.remove(0, doc.getLength());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			toDay.setValue(this.endDay);
		}
	}

	/**
	 * получаем дату, с которой начинается период
	 */
	public LocalDate getBeginDate()
	{
		if(date != null)
		{
			// Empty or non-numeric text parses to 0, which fails the range check and yields day 1.
			// For example, "15" in a 30-day month gives the 15th of the month held in date.
			int value = Utils.parseInt(fromDay.getText(), 0);
			beginDay = value >= 1 && value <= maxDay ? value : 1;
			beginDate = date;
			beginDate = beginDate.withDayOfMonth(beginDay);
		}
		return beginDate;
	}

	public String getBeginDateToString(final DateTimeFormatter dateFormat)
	{
		return getDateToString(getBeginDate(), dateFormat);
	}

	/**
	 * получаем дату, которой заканчивается период
	 */
	public LocalDate getEndDate()
	{
		if(date != null)
		{
			// Empty text gives 0, which is below any beginDay of at least 1, so it yields maxDay.
			// A value below the begin day also falls back to maxDay, so the period never ends
			// before it starts.
			int value = Utils.parseInt(toDay.getText(), 0);
			endDay = value >= beginDay && value <= maxDay ? value : maxDay;
			endDate = date;
			endDate = endDate.withDayOfMonth(endDay);
		}
		return endDate;
	}

	public String getEndDateToString(final DateTimeFormatter dateFormat)
	{
		return getDateToString(getEndDate(), dateFormat);
	}
	
	public String getDateString1()
	{
		LocalDate date = getBeginDate();
		return date == null ? "" : format.format(date);
	}

	public String getDateString2()
	{
		LocalDate date = getEndDate();
		return date == null ? "" : format.format(date);
	}
	
	/**
	 * настраиваем компоненты по текущей дате
	 */
	public void setDate(LocalDate date)
	{
		this.date = date;
		if(date != null)
		{
			// The last day of the month is found by moving one month ahead, going back to day 1
			// and subtracting one day. For a date in February of a leap year this gives March 1
			// minus a day, the 29th, so maxDay is 29.
			maxDay = date.plusMonths(1L).withDayOfMonth(1).minusDays(1L).getDayOfMonth();
			// "LLLL" is the stand-alone full month name in the default locale, followed by the
			// four-digit year.
			monthYearButton.setText(DateTimeFormatter.ofPattern("LLLL yyyy").format(date));
		}
	}

	/**
	 * преобразуем дату в строку по заданному стандартному формату
	 */
	protected String getDateToString(LocalDate date, final DateTimeFormatter dateFormat)
	{
		String result = null;
		// Null when either the date or the formatter is null.
		if(dateFormat != null && date != null)
		{
			result = dateFormat.format(date);
		}
		return result;
	}

	/**
	 * добавляем слушателя события через два текстовых
	 * компонента выбора дней
	 */
	public void addActionListener(ActionListener l)
	{
		// The day fields get the listener directly, so typed days reach it without
		// fireActionPerformed; removeActionListener must undo all three registrations.
		fromDay.addActionListener(l);
		toDay.addActionListener(l);
		listeners.addElement(l);
	}

	/**
	 * вызываем всех слушателей события
	 */
	private void fireActionPerformed()
	{
		// Each event has this panel as source, id 0 and an empty command, so listeners can tell
		// changes apart only by reading the panel's state.
		ActionEvent e = new ActionEvent(this, 0, "");
		for(ActionListener l : listeners)
		{
			l.actionPerformed(e);
		}
	}

	/**
	 * удаляем слушателя событий
	 */
	public void removeActionListener(ActionListener l)
	{
		fromDay.removeActionListener(l);
		toDay.removeActionListener(l);
		listeners.remove(l);
	}

	/**
	 * получаем период в виде объекта
	 */
	public Period getPeriod()
	{
		// Arguments are evaluated left to right, so getBeginDate refreshes beginDay before
		// getEndDate clamps against it.
		return new Period(getBeginDate(), getEndDate());
	}

	/**
	 * устанавливаем видимость окна с выбор месяца и года
	 */
	public void setPopupVisible(boolean visible)
	{
		if(visible)
		{
            //создаем окно и устанавливаем слушателей
			popup = new BGPopup();
			popup.addPropertyChangeListener(new MYPropertyChangeListener());
			popup.setLocalDate(date == null ? LocalDate.now() : date);
            //показываем его
			popup.show(decMonth, 0, decMonth.getHeight() + 1);
		}
		else
		{
            //закрываем окно
			if(popup != null)
			{
				popup.setVisible(false);
				popup = null;
			}
		}
	}

	/**
	 * Carries popup property changes back into this panel's month; both handled properties bring a
	 * LocalDate as the new value, and other names are ignored.
	 */
	private class MYPropertyChangeListener
		implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent event)
		{
			String propertyName = event.getPropertyName();
			if("currentSelectDate".equals(propertyName))
			{
                //пока прокручваем, устанавливаем новую дату
				setDate((LocalDate)event.getNewValue());
			}
			else if("selectDate".equals(propertyName))
			{
                //ставим только когда дату выбрали окончательно
				setDate((LocalDate)event.getNewValue());
				fireActionPerformed();
			}
		}
	}
}
