package seltevo.billing.module.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.LookAndFeelUtils;

@SuppressWarnings("serial")
public class BGCalendarButtonNoDay extends JToggleButton implements PropertyChangeListener, PopupMenuListener {

	private Calendar oldDateCalendar; // /Предыдущая дата. Нужно для Отмены

	private int columns = 0;
	private int columnWidth = 0;
	private Calendar calendar;
	private DateFormat df = new SimpleDateFormat("MM.yyyy");
	/**
	 * One popup serves every instance of this class; each button attaches its listeners only while
	 * the popup is open for it, so only the button that opened it gets the selection.
	 */
	private static Popup popup;

	static {
		// Popup construction errors are printed, not thrown, so the class still loads; popup then
		// stays null and later popup calls fail with NullPointerException.
		Popup cp = null;
		try {
			cp = new Popup();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		popup = cp;

		// Manually update the popup look and feel when the look and feel changes.
		UIManager.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("lookAndFeel".equals(evt.getPropertyName())) {
					// The popup is not in any window's component tree while hidden, so a
					// look-and-feel switch would otherwise skip it.
					SwingUtilities.updateComponentTreeUI(popup);
				}
			}
		});
	}

	public BGCalendarButtonNoDay() {
		try {
			setMargin(new Insets(2, 5, 2, 5));
			setColumns(7);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jbInit() {
		setActionCommand("popup");
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPopupVisible(true);
			}
		});
	}

	// Реагируем на событие в Календаре: установка даты
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		if ("updateCalendar".equals(propertyName)) {
			setPopupVisible(false);
			// The panel's calendar is cloned so later edits in the shared popup cannot change this
			// button's stored value.
			setCalendar(popup.getCalendar() == null ? null : (Calendar) popup.getCalendar().clone());
			// Fired after setCalendar, so oldDateCalendar already holds the previous value and the
			// event carries old and new values.
			firePropertyChange("updateCalendar", this.oldDateCalendar, this.calendar);
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Releases the toggle state when the popup closes by any route, including a click outside
		// it.
		getModel().setSelected(false);
		getModel().setPressed(false);
		// Detaching here keeps the shared popup from notifying this button when another button
		// opens it.
		popup.calendarPanel.removePropertyChangeListener(this);
		popup.removePopupMenuListener(this);
	}

	/**
	 * Returns the number of columns of this <code>BGCalendarButtonNoDay</code>.
	 * @return the number of columns >= 0
	 */
	public int getColumns() {
		return this.columns;
	}

	/**
	 * Sets the number of columns in this <code>BGCalendarButtonNoDay</code>, and then
	 * invalidate the layout.
	 * @param columns the number of columns >= 0
	 */
	public void setColumns(int columns) {
		int oldVal = this.columns;
		if(columns != oldVal) {
			this.columns = columns;
			invalidate();
		}
	}

	/**
	 * Returns the column width.
	 * @return the column width
	*/
	protected int getColumnWidth() {
		// Cached on first use and never reset, so a later font change does not update the width.
		if (this.columnWidth == 0) {
			FontMetrics metrics = getFontMetrics(getFont());
			this.columnWidth = metrics.charWidth('m');
		}
		return this.columnWidth;
	}

	/**
	 * Returns the preferred size of the <code>BGCalendarButtonNoDay</code>.
	 * @return the preferred size of the <code>BGCalendarButtonNoDay</code>
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if(this.columns != 0) {
			Insets insets = getInsets();
			// Width comes from the column count times the width of 'm', not from the text; e.g. 7
			// columns at 8 px plus insets of 5 and 5 gives 66 px.
			size.width = this.columns*getColumnWidth() + insets.left + insets.right;
		}
		size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();
		return size;
	}

	/**
	 * Calculation of the minimum size of the panel using the preferred size.
	 * @return the minimum size of the panel
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Shows or hides the calendar popup of the button
	 * @param visible true to show the calendar popup, false to hide it
	 */
	public void setPopupVisible(boolean visible) {
		if(visible) {
			Calendar c = (this.calendar != null) ? this.calendar : new GregorianCalendar();

			// Compares by day only, so a value in the same day is not pushed again and the panel
			// keeps its state.
			if(popup.getCalendar() == null || !dateEqual(c, popup.getCalendar())) {
				popup.setCalendar(c);
			}

			popup.calendarPanel.addPropertyChangeListener(this);
			popup.addPopupMenuListener(this);
			popup.show(this, 0, getHeight() + 1);

			// Сразу бросим фокус на window
			Component comp = popup.calendarPanel.getDateField().getComponent(1);
			if(comp != null) comp.requestFocus();
		}
		else {
			popup.setVisible(false);
		}
	}

	/** 
	 * Sets the new Calendar of the calendar button
	 * @param calendar the set of Calendar
	 */
	public void setCalendar(Calendar calendar) {
//		Для месяца. Для дня не нужно
		Calendar newCalendar = calendar;
		if (newCalendar != null) {
			newCalendar = (Calendar) newCalendar.clone();
			// Normalizes to the first of the month, e.g. 17.03.2024 becomes 01.03.2024; the
			// argument is cloned first so the caller's object is unchanged.
			newCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		this.oldDateCalendar = (this.calendar == null) ? null : (Calendar) this.calendar.clone();
		// Запомним текущую дату перед установкой новой
		setOnlyCalendar(newCalendar);
	}

	/**
	 * Sets the new text of the calendar button
	 * @param text the date text
	 */
	@Override
	public void setText(String text) {
		// Установим Календарь
		setCalendar(TimeUtils.convertStringToCalendar(text));
	}

	/**
	 * Sets the new Calendar of the calendar button, without oldDateCalendar
	 * @param calendar 
	 */
	private void setOnlyCalendar(Calendar calendar) {
		// Does not touch oldDateCalendar, so undoCalendar can restore without losing the undo
		// point.
		this.calendar = calendar;
		if(this.calendar != null) {
			super.setText(df.format(calendar.getTime()));
		}
		else {
			super.setText("");
		}
	}

	/**
	 * Cancels before the choice of the calendar button
	 */
	public void undoCalendar() {
		setOnlyCalendar(this.oldDateCalendar);
	}

	/**
	 * Returns the date of the calendar button
	 * @return date 
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Returns the date of the calendar button
	 * @return date object
	 */
	public Date  getDate(){
		return this.calendar != null ? this.calendar.getTime() : null;
	}

	/**
	 * Returns the text of the <code>BGCalendarButtonNoDay</code>
	 * @return text
	 */
	@Override
	public String getText() {
		// Formats from the calendar, not from the button's stored label, so text and value cannot
		// diverge.
		return this.calendar != null ? df.format(this.calendar.getTime()) : "";
	}

	/**
	 * Returns the true of the equal of the dates
	 * @param date1, date2
	 * @return true if the dates equal
	 */
	private static boolean dateEqual(Calendar date1, Calendar date2) {
		// ERA, YEAR and DAY_OF_YEAR together identify one calendar day; time of day is ignored.
		return ((date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)) &&
				(date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) &&
				(date1.get(Calendar.ERA) == date2.get(Calendar.ERA)));
	}

	private static class Popup extends JPopupMenu {
		private CalendarPanelNoDay calendarPanel = new CalendarPanelNoDay();

		public Popup() {
			super();
			try {
				calendarPanel.setVisibleLabelDate(false);
				calendarPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				setLayout(new BorderLayout());
				add(BorderLayout.CENTER, calendarPanel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Calendar getCalendar() {
			return this.calendarPanel.getCalendar();
		}

		public void setCalendar(Calendar calendar) {
			this.calendarPanel.setCalendar(calendar);
		}

	}

}
