/*
 * A compact button showing "-" that opens a popup menu of preset periods (week, month and year,
 * each with three items) directly below itself. Picking an item passes two integers to the shared
 * ModelPeriod: the item's name as the mode and its action command as the sub-mode. It then asks
 * the model for the period's start and end and stores them. Listeners learn of the change through
 * a "setCalendar" property event, and getDateFrom/getDateTo expose the stored bounds as LocalDate.
 */
package seltevo.billing.module.common;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Кнопка для выбора периода в календаре.
 */
class BGPeriodModeButton
        extends JButton {

    /**
     * Start of the last chosen period; null until a menu item has been picked, so getDateFrom
     * returns null before then.
     */
    private Calendar dateFrom;
    private Calendar dateTo;
    private JPopupMenu popup;
    /**
     * Shared period model; each menu pick writes its mode and sub-mode here before the dates are
     * read back.
     */
    ModelPeriod model;

    public BGPeriodModeButton(ModelPeriod model) {
        super();
        this.model = model;
        setText("-");
        setMargin(new Insets(0, 7, 0, 7));
        jbInit();
        menuInit();
    }

    /**
     * Builds the popup and wires the button click to show it; menuInit must run afterwards,
     * because it adds the submenus to this popup.
     */
    private void jbInit() {
        popup = new JPopupMenu();
        popup.setSize(100, 300);

        final JComponent th = this;
        addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows the popup at x 0, y equal to the button height, so the menu opens just
                // under the button's lower edge.
                popup.show(th, 0, th.getHeight());
            }
        });
    }

    public LocalDate getDateFrom() {
        return dateFrom != null ? TimeUtils.convertDateToLocalDate(dateFrom.getTime()) : null;
    }

    public LocalDate getDateTo() {
        return dateTo != null ? TimeUtils.convertDateToLocalDate(dateTo.getTime()) : null;
    }
    
    /**
     * Конструкция меню.
     */
    private void menuInit() {
        // One listener serves all nine items; it tells them apart only by the name and action
        // command strings set on each item below.
        ActionListener popupMenuListener = (ActionEvent e) -> {
            try {
                JMenuItem item = (JMenuItem)e.getSource();

                // A missing or non-numeric name becomes -1, and that value is still passed on to
                // the model.
                int mode = Utils.parseInt(item.getName(), -1);
                model.setMode(mode);

                int subMode = Utils.parseInt(item.getActionCommand(), -1);
                model.setSubMode(subMode);

                // Each bound is computed from a fresh Calendar for the current moment, with true
                // asking for the start and false for the end.
                dateFrom = model.getDateSubMode(Calendar.getInstance(), true);
                dateTo = model.getDateSubMode(Calendar.getInstance(), false);

            } catch (BGException ex) {
                ex.printStackTrace();
            }
            // Fires even when the model threw. The old and new values differ, so the event is
            // always delivered to listeners.
            firePropertyChange("setCalendar", true, false);
        };

        JMenu weekMenu = new JMenu("Неделя");
        popup.add(weekMenu);

        // Name "1" groups the week items, and the action commands 1, 2 and 3 select previous,
        // current and next.
        JMenuItem prevWeek = new JMenuItem("Прошлая");
        prevWeek.addActionListener(popupMenuListener);
        prevWeek.setName(String.valueOf(1));
        prevWeek.setActionCommand(String.valueOf(1));
        weekMenu.add(prevWeek);

        JMenuItem currentWeek = new JMenuItem("Текущая");
        currentWeek.addActionListener(popupMenuListener);
        currentWeek.setName(String.valueOf(1));
        currentWeek.setActionCommand(String.valueOf(2));
        weekMenu.add(currentWeek);

        JMenuItem nextWeek = new JMenuItem("Следующая");
        nextWeek.addActionListener(popupMenuListener);
        nextWeek.setName(String.valueOf(1));
        nextWeek.setActionCommand(String.valueOf(3));
        weekMenu.add(nextWeek);

        JMenu monthMenu = new JMenu("Месяц");
        popup.add(monthMenu);

        // Month items use name "2" and sub-modes 4 to 6.
        JMenuItem prevMonth = new JMenuItem("Прошлый");
        prevMonth.addActionListener(popupMenuListener);
        prevMonth.setName(String.valueOf(2));
        prevMonth.setActionCommand(String.valueOf(4));
        monthMenu.add(prevMonth);

        JMenuItem currentMonth = new JMenuItem("Текущий");
        currentMonth.addActionListener(popupMenuListener);
        currentMonth.setName(String.valueOf(2));
        currentMonth.setActionCommand(String.valueOf(5));
        monthMenu.add(currentMonth);

        JMenuItem nextMonth = new JMenuItem("Следующий");
        nextMonth.addActionListener(popupMenuListener);
        nextMonth.setName(String.valueOf(2));
        nextMonth.setActionCommand(String.valueOf(6));
        monthMenu.add(nextMonth);

        JMenu yearMenu = new JMenu("Год");
        popup.add(yearMenu);

        // Year items use name "3" and sub-modes 7 to 9.
        JMenuItem prevYear = new JMenuItem("Прошлый");
        prevYear.addActionListener(popupMenuListener);
        prevYear.setName(String.valueOf(3));
        prevYear.setActionCommand(String.valueOf(7));
        yearMenu.add(prevYear);

        JMenuItem currentYear = new JMenuItem("Текущий");
        currentYear.addActionListener(popupMenuListener);
        currentYear.setName(String.valueOf(3));
        currentYear.setActionCommand(String.valueOf(8));
        yearMenu.add(currentYear);

        JMenuItem nextYear = new JMenuItem("Cледующий");
        nextYear.addActionListener(popupMenuListener);
        nextYear.setName(String.valueOf(3));
        nextYear.setActionCommand(String.valueOf(9));
        yearMenu.add(nextYear);
    }
}
