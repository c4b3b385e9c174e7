/*
 * A date toggle button that shows its date as dd.MM.yyyy and, when pressed, opens one calendar
 * popup shared by all instances, which the static initializer builds on the Swing event thread.
 * While the popup is shown the opening button listens to its calendar panel and to the popup, and
 * it stops listening when the popup hides. An "updateCalendar" change from the panel is copied
 * into the button and re-fired to the button's own listeners together with the previous date.
 * Ctrl-key shortcuts shift, reset or clear the date through one shared action listener.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.stream.Stream;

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
import ru.seltevo.common.function.Async;

public class BGCalendarButton extends JToggleButton implements PropertyChangeListener,
        PopupMenuListener {

    /**
     * Copy of the date held before the last setLocalDate call. undoCalendar restores it, and it is
     * the old value of the fired "updateCalendar" event. It is null when there was no earlier date
     * or after clearOldCalendar.
     */
    private Calendar oldDateCalendar;

    /**
     * Preferred width counted in 'm' characters; 0 keeps the superclass width.
     */
    private int columns = 0;

    /**
     * Computed on first use from the font at that time and then cached; 0 means not yet computed.
     */
    private int columnWidth = 0;

    /**
     * Current date, always held as a private clone; null means no date, and the label is then
     * empty.
     */
    private Calendar calendar;

    private DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Single popup used by every button. It is filled in once by the static initializer, and the
     * methods below reach it through popup.get().
     */
    private static Async<Popup> popup = Async.uncompleted();

    static {
        // The popup is built on the event dispatch thread. If its constructor throws, the trace is
        // printed and the Async is completed with null.
        SwingUtilities.invokeLater(() -> {
            Popup cp = null;
            try {
                cp = new Popup();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Effectively final copy so the look-and-feel listener below can capture it.
            Popup popup = cp;
            BGCalendarButton.popup.complete(popup);
            // The shared popup belongs to no single window, so it is refreshed explicitly when the
            // look and feel changes.
            UIManager.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("lookAndFeel".equals(evt.getPropertyName())) {
                        SwingUtilities.updateComponentTreeUI(popup);
                    }
                }
            });
        });
    }

    /**
     * Sets margins and a 7-column width, then installs key bindings. Any exception is printed
     * rather than thrown, leaving a partly set-up button.
     */
    public BGCalendarButton() {
        super();
        try {
            setMargin(new Insets(2, 5, 2, 5));
            setColumns(7);
            jbInit();
            setFocusPainted(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click opens the popup. Six of the eight Keys constants get an action and a Ctrl shortcut
     * here; YEAR_PREV and YEAR_NEXT get neither.
     */
    public void jbInit() {
        setActionCommand("popup");
        addActionListener(actionEvent -> setPopupVisible(true));

        ActionMap actionMap = getActionMap();

        putActionMap(Keys.NOW, actionMap);
        putActionMap(Keys.CLEAR, actionMap);
        putActionMap(Keys.DATE_NEXT, actionMap);
        putActionMap(Keys.DATE_PREV, actionMap);
        putActionMap(Keys.MONTH_NEXT, actionMap);
        putActionMap(Keys.MONTH_PREV, actionMap);

        // The bindings work only while the button has focus. Ctrl+Up moves one month forward and
        // Ctrl+Down one month back.
        InputMap inputMap = getInputMap(WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), Keys.DATE_NEXT.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), Keys.DATE_PREV.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), Keys.MONTH_NEXT.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), Keys.MONTH_PREV.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), Keys.NOW.getKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK), Keys.CLEAR.getKey());
    }

    /**
     * Registers an action under the constant's key string that forwards to actionListener. The
     * listener then maps the event's action command back to a Keys constant.
     */
    private void putActionMap(Keys keys, ActionMap actionMap) {
        actionMap.put(keys.getKey(), new BGUAction(keys.getKey(), null) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                actionListener.actionPerformed(actionEvent);
            }
        });
    }

    /**
     * Reacts only to "updateCalendar" from the popup's panel. It hides the popup, clones the
     * panel's calendar (null if the panel has none) and stores it through setLocalDate, which
     * first saves the old date. It then fires both events. The fired new value is the panel's
     * clone, not the day-truncated copy the button keeps.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();
        if ("updateCalendar".equals(propertyName)) {
            // Hiding runs popupMenuWillBecomeInvisible, which detaches this button from the shared
            // popup.
            setPopupVisible(false);
            Calendar newCalendar = null;
            if (popup.get().getCalendar() != null)
                newCalendar = (Calendar) popup.get().getCalendar().clone();
            setLocalDate(TimeUtils.convertDateToLocalDate(newCalendar != null ? newCalendar.getTime() : null));
            firePropertyChange("popupVisible", true, false);
            // PropertyChangeSupport skips the event when old and new are equal and non-null.
            firePropertyChange("updateCalendar", oldDateCalendar, newCalendar);
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Runs on every close, so only the button that opened the popup listens to it next time. It
     * also releases the toggle state.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        getModel().setSelected(false);
        getModel().setPressed(false);
        popup.get().calendarPanel.removePropertyChangeListener(this);
        popup.get().removePopupMenuListener(this);
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Re-layout is requested only when the value actually changes.
     */
    public void setColumns(int columns) {
        int oldVal = this.columns;
        if (columns != oldVal) {
            this.columns = columns;
            invalidate();
        }
    }

    protected int getColumnWidth() {
        if (columnWidth == 0) {
            FontMetrics metrics = getFontMetrics(getFont());
            columnWidth = metrics.charWidth('m');
        }
        return columnWidth;
    }

    /**
     * Width is columns × 'm' width + left and right insets; for example, 7 × 9 + 7 + 7 = 77.
     * Height always comes from LookAndFeelUtils.BUTTON_HEIGHT, whatever the column setting.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (columns != 0) {
            Insets insets = getInsets();
            size.width = columns * getColumnWidth() + insets.left + insets.right;
        }
        size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();
        return size;
    }

    /**
     * Minimum equals preferred, so layouts never shrink the button below its column width.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Showing seeds the panel with the button's date, or with the current time when there is none.
     * It attaches this button as listener and places the popup 1 pixel below the button. Focus
     * then moves to the component at index 1 of the panel's date field.
     */
    public void setPopupVisible(boolean visible) {
        if (visible) {
            Calendar c = calendar != null ? calendar : new GregorianCalendar();

            if (popup.get().getCalendar() == null) {
                popup.get().setCalendar(c);
            } else if (!dateEqual(c, popup.get().getCalendar())) {
                popup.get().setCalendar(c);
            }

            popup.get().calendarPanel.addPropertyChangeListener(this);
            popup.get().addPopupMenuListener(this);
            popup.get().show(this, 0, getHeight() + 1);
            Component comp = popup.get().calendarPanel.getDateField().getComponent(1);
            if (comp != null) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().downFocusCycle();
                comp.requestFocus();
            }
        } else {
            popup.get().setVisible(false);
        }
    }

    /**
     * Saves a clone of the current date as the undo value before replacing it. A non-null date is
     * stored at the start of its day; null clears the button.
     */
    public void setLocalDate(LocalDate localDate) {
        oldDateCalendar = calendar == null ? null : (Calendar) calendar.clone();
        setOnlyCalendar(localDate != null ? TimeUtils.convertLocalDateTimeToCalendar(localDate.atStartOfDay()) : null);
    }

    /**
     * Text is parsed into a date, so the label is always rebuilt from the stored date rather than
     * taken verbatim.
     */
    public void setText(String text) {
        setLocalDate(TimeUtils.convertDateToLocalDate(TimeUtils.convertStringToDate(text)));
    }

    /**
     * Leaves oldDateCalendar untouched, which lets undoCalendar reuse it.
     */
    private void setOnlyCalendar(Calendar calendar) {
        this.calendar = (calendar != null ? (Calendar) calendar.clone() : null);

        if (this.calendar != null) {
            // Calls super.setText directly, because this class's setText would parse the text back
            // into a date.
            super.setText(df.format(calendar.getTime()));
        } else {
            super.setText("");
        }
    }

    /**
     * Restores one step only; calling it again yields the same date, since the saved value is not
     * changed.
     */
    public void undoCalendar() {
        setOnlyCalendar(oldDateCalendar);
    }

    public void clearOldCalendar() {
        oldDateCalendar = null;
    }

    /**
     * Returns the stored instance itself, so changing it alters the date without updating the
     * label.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public LocalDate getLocalDate() {
        return calendar == null ? null : TimeUtils.convertDateToLocalDate(calendar.getTime());
    }

    /**
     * Returns a single space, not an empty string, when there is no date.
     */
    public String getText() {
        return calendar != null ? df.format(calendar.getTime()) : " ";
    }

    /**
     * Same day of the same year and era. For example, day 45 of year Y in both gives true whatever
     * the time fields hold.
     */
    private static boolean dateEqual(Calendar date1, Calendar date2) {
        return (date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.ERA) == date2.get(Calendar.ERA));
    }

    /**
     * Popup menu that holds one CalendarPanel with its date label hidden; setup errors are
     * printed.
     */
    private static class Popup extends JPopupMenu {
        private CalendarPanel calendarPanel;

        public Popup() {
            super();
            calendarPanel = new CalendarPanel();
            try {
                calendarPanel.setVisibleLabelDate(false);
                calendarPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                add("Center", calendarPanel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Calendar getCalendar() {
            return calendarPanel.getCalendar();
        }

        public void setCalendar(Calendar calendar) {
            calendarPanel.setCalendar(calendar);
        }
    }

    /**
     * Each key string also serves as the ActionMap key. amount is the signed step for the PREV and
     * NEXT constants and 0 for CLEAR and NOW.
     */
    enum Keys {
        CLEAR("common.calendarButton.clear", 0),
        NOW("common.calendarButton.now", 0),
        YEAR_PREV("common.calendarButton.year.prev", -1),
        YEAR_NEXT("common.calendarButton.year.next", 1),
        MONTH_PREV("common.calendarButton.month.prev", -1),
        MONTH_NEXT("common.calendarButton.month.next", 1),
        DATE_PREV("common.calendarButton.date.prev", -1),
        DATE_NEXT("common.calendarButton.date.next", 1);

        private String key = "";

        private int amount;

        Keys(String key, int amount) {
            this.key = key;
            this.amount = amount;
        }

        public String getKey() {
            return key;
        }

        public int getAmount() {
            return amount;
        }

        /**
         * Linear search by key string; returns null for an unknown string.
         */
        public static Keys getKeys(String key) {
            return Stream.of(Keys.values())
                    .filter(value -> value.getKey().equals(key))
                    .findFirst().orElse(null);
        }
    }

    /**
     * Starts from today. The shift constants move from the current date, or leave today when there
     * is none; NOW matches no case and keeps today, and CLEAR gives null. The result goes through
     * setLocalDate, so undoCalendar can revert it. plusMonths clamps the day: 31.01.2024 plus one
     * month gives 29.02.2024.
     */
    private final ActionListener actionListener = actionEvent -> {
        Keys key = Keys.getKeys(actionEvent.getActionCommand());
        LocalDate localDate = LocalDate.now();
        switch (key) {
            case DATE_PREV:
            case DATE_NEXT:
                if (calendar != null) {
                    localDate = TimeUtils.convertDateToLocalDate(calendar.getTime());
                    localDate = localDate.plusDays(key.getAmount());
                }
                break;
            case MONTH_PREV:
            case MONTH_NEXT:
                if (calendar != null) {
                    localDate = TimeUtils.convertDateToLocalDate(calendar.getTime());
                    localDate = localDate.plusMonths(key.getAmount());
                }
                break;
            case YEAR_PREV:
            case YEAR_NEXT:
                if (calendar != null) {
                    localDate = TimeUtils.convertDateToLocalDate(calendar.getTime());
                    localDate = localDate.plusYears(key.getAmount());
                }
                break;
            case CLEAR:
                localDate = null;
                break;
        }
        setLocalDate(localDate);
        repaint();
    };
}
