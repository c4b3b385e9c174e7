/*
 * Shows a date-time value as "dd.MM.yyyy HH:mm" on a toggle button and, when clicked, opens one
 * static popup holding a CalendarPanelWithTime below it. Every instance shares that popup, so a
 * button registers itself as the panel's property listener and the popup's menu listener only when
 * it opens the popup, and removes both in popupMenuWillBecomeInvisible; this way only the opener
 * hears "updateCalendar". On that event the button hides the popup, copies the panel's value and
 * re-fires "updateCalendar" with the previous and new values. Ctrl key bindings shift or reset the
 * value without the popup.
 */
package seltevo.billing.module.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.LookAndFeelUtils;

@SuppressWarnings("serial")
public class BGCalendarWithTimeButton extends JToggleButton implements PropertyChangeListener, PopupMenuListener {

    /**
     * Kept as a clone, so later changes to the current calendar object do not alter it; it also
     * serves as the old value of the fired "updateCalendar" event.
     */
    private Calendar oldDateCalendar; // /Предыдущая дата. Нужно для Отмены

    /**
     * Preferred width in multiples of the width of 'm'; 0 keeps the width computed by
     * JToggleButton.
     */
    private int columns = 0;
    /**
     * Computed from the font on the first call to getColumnWidth and reused while non-zero.
     */
    private int columnWidth = 0;
    private Calendar calendar;
    /**
     * Same pattern string that setText passes to TimeUtils when parsing.
     */
    private DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Stays null if building the popup threw in the static block.
     */
    private static Popup popup;

    static {
        // Built into a local first so the static field is assigned once, with null when the
        // constructor throws.
        Popup cp = null;
        try {
            cp = new Popup();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        popup = cp;

        // Manually update the popup look and feel when the look and feel changes.
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {
            // The popup is shared and has no owner component, so it is refreshed here; updating
            // its tree also covers the calendar panel inside it.
            public void propertyChange(PropertyChangeEvent evt) {
                if ("lookAndFeel".equals(evt.getPropertyName())) {
                    SwingUtilities.updateComponentTreeUI(popup);
                }
            }
        });
    }

    public BGCalendarWithTimeButton() {
        try {
            setMargin(new Insets(2, 5, 2, 5));
            // 11 columns; getPreferredSize turns this into 11 widths of 'm' plus the left and
            // right insets.
            setColumns(11);
            jbInit();
            setFocusPainted(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jbInit() {
        setActionCommand("popup");
        // A click, or anything else firing the button's action, opens the popup.
        addActionListener(e -> setPopupVisible(true));

        ActionMap actionMap = getActionMap();
        // Every bound action forwards to the shared actionListener, which branches on the event's
        // action command and returns when it matches none of its names.
        actionMap.put("common.calendarButton.date.next", new BGUAction("common.calendarButton.date.next", null) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        });
        actionMap.put("common.calendarButton.date.prev", new BGUAction("common.calendarButton.date.prev", null) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        });
        actionMap.put("common.calendarButton.month.next", new BGUAction("common.calendarButton.month.next", null) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        });
        actionMap.put("common.calendarButton.month.prev", new BGUAction("common.calendarButton.month.prev", null) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        });
        actionMap.put("common.calendarButton.now", new BGUAction("common.calendarButton.now", null) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        });
        actionMap.put("common.calendarButton.clear", new BGUAction("common.calendarButton.clear", null) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        });
        // Active only while the button has focus: Ctrl+Right/Left step one day, Ctrl+Up/Down one
        // month, Ctrl+Insert sets now, Ctrl+Delete clears.
        InputMap inputMap = getInputMap(WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK), "common.calendarButton.date.next");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_DOWN_MASK), "common.calendarButton.date.prev");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK), "common.calendarButton.month.next");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK), "common.calendarButton.month.prev");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK), "common.calendarButton.now");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK), "common.calendarButton.clear");
    }

    /**
     * Maps a command to a Calendar field and a step of +1 or -1, then applies it with
     * Calendar.add, which keeps the time of day. Example: day 31 plus one month, in a month of 30
     * days, gives day 30 at the same hour and minute.
     */
    private final java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
            int field;
            int amount;
            if ("common.calendarButton.date.next".equals(e.getActionCommand())) {
                field = Calendar.DATE;
                amount = 1;
            } else if ("common.calendarButton.date.prev".equals(e.getActionCommand())) {
                field = Calendar.DATE;
                amount = -1;
            } else if ("common.calendarButton.month.next".equals(e.getActionCommand())) {
                field = Calendar.MONTH;
                amount = 1;
            } else if ("common.calendarButton.month.prev".equals(e.getActionCommand())) {
                field = Calendar.MONTH;
                amount = -1;
            } else if ("common.calendarButton.year.next".equals(e.getActionCommand())) {
                field = Calendar.YEAR;
                amount = 1;
            } else if ("common.calendarButton.year.prev".equals(e.getActionCommand())) {
                field = Calendar.YEAR;
                amount = -1;
            } else if ("common.calendarButton.now".equals(e.getActionCommand())) {
                BGCalendarWithTimeButton.this.setCalendar(new GregorianCalendar());
                BGCalendarWithTimeButton.this.repaint();
                return;
            } else if ("common.calendarButton.clear".equals(e.getActionCommand())) {
                BGCalendarWithTimeButton.this.setCalendar(null);
                BGCalendarWithTimeButton.this.repaint();
                return;
            } else {
                return;
            }
            // With no value yet, any step lands on the current time instead of stepping.
            Calendar calendar;
            if (BGCalendarWithTimeButton.this.calendar == null) {
                calendar = new GregorianCalendar();
            } else {
                calendar = (Calendar) BGCalendarWithTimeButton.this.calendar.clone();
                calendar.add(field, amount);
            }
            // Goes through setCalendar so the value before the step becomes the undo value; no
            // "updateCalendar" event is fired on this path.
            BGCalendarWithTimeButton.this.setCalendar(calendar);
            BGCalendarWithTimeButton.this.repaint();
        }
    };

    // Реагируем на событие в Календаре: установка даты
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();
        if ("updateCalendar".equals(propertyName)) {
            // Hiding first runs popupMenuWillBecomeInvisible, so this button is detached from the
            // shared popup before it reads the result.
            setPopupVisible(false);
            // Cloned so the button does not hold the same object the panel keeps.
            setCalendar(popup.getCalendar() == null ? null : (Calendar) popup.getCalendar().clone());
            // setCalendar has just stored the value before this choice, so listeners get the
            // pre-popup value as old and the chosen one as new.
            firePropertyChange("updateCalendar", this.oldDateCalendar, this.calendar);
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Runs on each close, including a click outside the popup; it releases the toggle state and
     * detaches this button so a popup later opened by another button does not notify it.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        getModel().setSelected(false);
        getModel().setPressed(false);
        popup.calendarPanel.removePropertyChangeListener(this);
        popup.removePopupMenuListener(this);
    }

    /**
     * Returns the number of columns of this <code>BGCalendarWithTimeButton</code>.
     * @return the number of columns >= 0
     */
    public int getColumns() {
        return this.columns;
    }

    /**
     * Sets the number of columns in this <code>BGCalendarWithTimeButton</code>, and then
     * invalidate the layout.
     * @param columns the number of columns >= 0
     */
    public void setColumns(int columns) {
        int oldVal = this.columns;
        if (columns != oldVal) {
            this.columns = columns;
            invalidate();
        }
    }

    /**
     * Returns the column width.
     * @return the column width
     */
    protected int getColumnWidth() {
        if (this.columnWidth == 0) {
            FontMetrics metrics = getFontMetrics(getFont());
            this.columnWidth = metrics.charWidth('m');
        }
        return this.columnWidth;
    }

    /**
     * Returns the preferred size of the <code>BGCalendarWithTimeButton</code>.
     * @return the preferred size of the <code>BGCalendarWithTimeButton</code>
     */
    @Override
    public Dimension getPreferredSize() {
        // Example: 11 columns, 'm' 8 pixels wide, insets of 5 on each side give 11*8+5+5 = 98. The
        // height always comes from LookAndFeelUtils, not from the font.
        Dimension size = super.getPreferredSize();
        if (this.columns != 0) {
            Insets insets = getInsets();
            size.width = this.columns * getColumnWidth() + insets.left + insets.right;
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
        // Keeps layouts from shrinking the button below its column-based width.
        return getPreferredSize();
    }

    /**
     * Shows or hides the calendar popup of the button
     * @param visible true to show the calendar popup, false to hide it
     */
    public void setPopupVisible(boolean visible) {
        if (visible) {
            // With no value the popup opens on the current time.
            Calendar c = (this.calendar != null) ? this.calendar : new GregorianCalendar();

            // Compares the full instant, so a value differing only in time is pushed into the
            // panel too.
            if (popup.getCalendar() == null || c.getTimeInMillis() != popup.getCalendar().getTimeInMillis()) {
                popup.setCalendar(c);
            }

            popup.calendarPanel.addPropertyChangeListener(this);
            popup.addPopupMenuListener(this);
            // Drops the popup one pixel below the button's bottom edge, aligned to its left side.
            popup.show(this, 0, getHeight() + 1);

            // Сразу бросим фокус на window
            Component comp = popup.calendarPanel.getDateField().getComponent(1);
            if (comp != null) {
                // перед установкой фокуса на календарь, захватываем текущий FocusCycle
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                kfm.downFocusCycle();
                comp.requestFocus();
            }
        } else {
            popup.setVisible(false);
        }
    }

    /** 
     * Sets the new Calendar of the calendar button
     * @param calendar the set of Calendar
     */

    public void setCalendar(Calendar calendar) {
        // The new calendar is stored as the given object, without a copy; only the previous value
        // is cloned.
        this.oldDateCalendar = (this.calendar == null) ? null : (Calendar) this.calendar.clone();
        // Запомним текущую дату перед установкой новой
        setOnlyCalendar(calendar);
    }

    /**
     * Sets the new text of the calendar button
     * @param text the date and time text
     */
    @Override
    public void setText(String text) {
        // Установим Календарь
        setCalendar(TimeUtils.convertStringToCalendar(text, "dd.MM.yyyy HH:mm"));

        popup.calendarPanel.setCalendarView();
    }

    /**
     * Sets the new Calendar of the calendar button, without oldDateCalendar
     * @param calendar 
     */
    private void setOnlyCalendar(Calendar calendar) {
        // A null value shows an empty label.
        this.calendar = calendar;
        if (this.calendar != null) {
            super.setText(df.format(calendar.getTime()));
        } else {
            super.setText("");
        }
    }

    /**
     * Cancels before the choice of the calendar button
     */
    public void undoCalendar() {
        // Does not update oldDateCalendar, so repeated calls restore the same value; no event is
        // fired.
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
     * Returns the text of the <code>BGCalendarWithTimeButton</code>
     * @return text
     */
    @Override
    public String getText() {
        // For a null value this returns a single space, while the label itself was set to an empty
        // string.
        return this.calendar != null ? df.format(this.calendar.getTime()) : " ";
    }

    /**
     * Wraps one panel; getCalendar and setCalendar pass straight through to it.
     */
    private static class Popup extends JPopupMenu {
        private CalendarPanelWithTime calendarPanel = new CalendarPanelWithTime();

        public Popup() {
            super();
            try {
                calendarPanel.setVisibleLabelDate(false);
                calendarPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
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
