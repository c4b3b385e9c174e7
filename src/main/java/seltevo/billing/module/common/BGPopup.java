/*
 * A popup month picker laid out as a grid with five year columns and twelve month rows. Year
 * labels run across the top and month names down the left, with two buttons that shift the visible
 * years by five. workDate anchors the grid: column x shows workDate's year plus x. Hovering a cell
 * recolours the grid and fires "currentSelectDate" with the date under the pointer. Clicking a
 * cell moves workDate to that year and month, fires "selectDate" and hides the popup. setLocalDate
 * should be called before showing, since only it and shiftYears fill in the year labels.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class BGPopup
        extends JPopupMenu {

    /**
     * Date last set through setLocalDate. It is reported while nothing is hovered and is the old
     * value of "selectDate".
     */
    private LocalDate date = LocalDate.now();
    /**
     * Base of the visible grid; column 0 is its year. selectMonth also changes it to the chosen
     * date.
     */
    private LocalDate workDate = LocalDate.now();
    /**
     * "LLLL" is the full standalone month name in the default locale.
     */
    private DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("LLLL");

    private List<JLabel> monthLabelList = new ArrayList<>();
    private List<JLabel> yearLabelList = new ArrayList<>();

    private Color defaultColor = null;
    private Color panelColor = Color.LIGHT_GRAY;
    private Color lineColor = new Color(160, 160, 160);
    private Color selectColor = Color.GRAY;
    private Color currentColor = new Color(96, 96, 255);

    /**
     * Today's year and zero-based month, so they compare directly with grid column years and row
     * indexes when marking the current month.
     */
    private int currentYear = 0;
    private int currentMonth = 0;

    /**
     * Конструктор.
     */
    public BGPopup() {
        setLayout(new GridBagLayout());

        defaultColor = getBackground();

        LocalDate now = LocalDate.now();
        currentYear = now.getYear();
        currentMonth = now.getMonthValue() - 1;

        try {
            LocalDate wd = LocalDate.now();

            // Starting at day 1 lets every withMonth below land on a valid day; only the month
            // name is then formatted.
            wd = wd.withDayOfMonth(1);

            // Подписи месяцев
            for (int i = 0; i < 12; i++) {
                wd = wd.withMonth(i + 1);
                JLabel label = new JLabel(dateFormat.format(wd));
                label.setHorizontalAlignment(SwingConstants.CENTER);
                label.setName("month_" + i);
                label.setOpaque(true);
                label.setBorder(new EmptyBorder(3, 5, 3, 5));

                if (i == currentMonth) {
                    label.setForeground(currentColor);
                }
                // Month labels sit in rows 1 to 12 and span columns 0 to 1, under the two
                // year-shift buttons.
                add(label, new GridBagConstraints(0, i + 1, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                monthLabelList.add(label);
            }

            // Подписи годов
            for (int i = 0; i < 5; i++) {
                JLabel label = new JLabel();
                label.setHorizontalAlignment(SwingConstants.CENTER);
                label.setName("year_" + i);
                label.setOpaque(true);
                label.setBorder(new EmptyBorder(3, 5, 3, 5));

                // Year labels occupy row 0, columns 2 to 6, one per grid column; their text is
                // filled in later by setYear.
                add(label, new GridBagConstraints(i + 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                yearLabelList.add(label);
            }

            // Все квадраты месяцев
            MonthMouseAdapter monthMouseAdapter = new MonthMouseAdapter();
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 12; y++) {
                    JPanel p = new JPanel();
                    p.setBackground(Color.LIGHT_GRAY);
                    // The name encodes the year column x and month row y. The mouse handler and
                    // highlight parse it back, so this format must not change.
                    p.setName("panel_" + x + "_" + y);
                    p.addMouseListener(monthMouseAdapter);
                    add(p, new GridBagConstraints(x + 2, y + 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
            }

            // Для кнопок переключения годов
            ActionListener yearActionListener = (ActionEvent e) -> {
                // The action command holds the signed step, -5 or 5, so one listener serves both
                // buttons.
                int d = Integer.parseInt(e.getActionCommand());
                shiftYears(d);
            };

            // Переключение годов
            BGButton decMonth = new BGButton("");
            decMonth.setIcon(ClientUtils.getIcon("to_prev.gif"));
            decMonth.setActionCommand("-5");
            decMonth.addActionListener(yearActionListener);
            add(decMonth, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            BGButton addMonth = new BGButton("");
            addMonth.setIcon(ClientUtils.getIcon("to_next.gif"));
            addMonth.setActionCommand("5");
            addMonth.addActionListener(yearActionListener);
            add(addMonth, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            highlight(-1, -1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class MonthMouseAdapter
            extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            JPanel p = ((JPanel)e.getSource());
            String[] sp = p.getName().split("_");

            // sp[1] is the year column and sp[2] is the month row, matching the "panel_x_y" names.
            highlight(Integer.parseInt(sp[1]), Integer.parseInt(sp[2]));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            highlight(-1, -1);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            JPanel p = ((JPanel)e.getSource());
            String[] sp = p.getName().split("_");

            selectMonth(Integer.parseInt(sp[1]), Integer.parseInt(sp[2]));
        }
    }

    /**
     * Подсветка выбранной даты.
     * @param selectedYear - выбранный год.
     * @param selectedMonth - выбранный месяц.
     */
    public void highlight(int selectedYear, int selectedMonth) {
        // Для годов         
        for (int i = 0; i < yearLabelList.size(); i++) {
            // Only the label at the hovered index is tinted; -1 matches no label and clears them
            // all.
            Color color = defaultColor;

            if (i == selectedYear) {
                color = lineColor;
            }
            yearLabelList.get(i).setBackground(color);
        }

        // Для месяцев
        for (int i = 0; i < monthLabelList.size(); i++) {
            Color color = defaultColor;

            if (i == selectedMonth) {
                color = lineColor;
            }
            monthLabelList.get(i).setBackground(color);
        }
        int year = workDate.getYear();
        for (Component c : getComponents()) {
            if (c instanceof JPanel) {
                JPanel p = (JPanel)c;
                String name = p.getName();
                if (name.startsWith("panel_")) {
                    String[] ut = name.split("_");

                    int x = Integer.parseInt(ut[1]);
                    int y = Integer.parseInt(ut[2]);

                    Color color = defaultColor;

                    // Cells where exactly one of x and y is odd get the panel colour, producing a
                    // checkerboard.
                    if ((x % 2) != (y % 2)) {
                        color = panelColor;
                    }

                    // Priority order: today's month wins, then the hovered cell, then its row and
                    // column.
                    if (year + x == currentYear && y == currentMonth) {
                        color = currentColor;
                    } else if (selectedYear == x && selectedMonth == y) {
                        color = selectColor;
                    } else if (selectedYear == x || selectedMonth == y) {
                        color = lineColor;
                    }
                    p.setBackground(color);
                }
            }
        }

        LocalDate d = null;
        if (selectedYear > -1 && selectedMonth > -1) {
            // Example: workDate 2022-03-15 with the pointer at column 3, row 0 gives 2025-01-15.
            // withMonth clamps the day, so 2022-01-31 at row 1 becomes 2022-02-28.
            d = workDate;
            d = d.withMonth(selectedMonth + 1);
            d = d.withYear(workDate.getYear() + selectedYear);
        } else {
            d = date;
        }
        // Old value is null, so the event fires for every non-null date, including on each mouse
        // exit.
        firePropertyChange("currentSelectDate", null, d);
    }

    private void shiftYears(int step) {
        workDate = workDate.plusYears(step);
        // Relabels the year headers for the new base year before the grid is recoloured.
        setYear();
        highlight(-1, -1);
    }

    private void selectMonth(int y, int m) {
        highlight(-1, -1);

        // Builds the result in workDate itself, so the grid base moves to the chosen date.
        workDate = workDate.plusYears(y);
        workDate = workDate.withMonth(m + 1);

        firePropertyChange("selectDate", date, workDate);
        setVisible(false);
    }

    private void setYear() {
        int year = workDate.getYear();
        // A fresh JLabel supplies the look-and-feel default text colour, used to reset labels that
        // are not the current year.
        Color labelColor = new JLabel().getForeground();
        for (Component c : getComponents()) {
            if (c instanceof JLabel) {
                JLabel l = (JLabel)c;
                String name = l.getName();
                if (name.startsWith("year_")) {
                    // Skips the five characters of "year_" to get the column index.
                    int y = Integer.parseInt(name.substring(5));

                    if (year + y == currentYear) {
                        l.setForeground(currentColor);
                    } else {
                        l.setForeground(labelColor);
                    }
                    l.setText(String.valueOf(year + y));
                }

            }
        }
    }

    /**
     * Установка даты
     * @param l - устанавливаемая дата, null игнорируется.
     */
    public void setLocalDate(LocalDate l) {
        if (l != null) {
            this.date = l;
            // Subtracting two years puts the given year in the middle of the five columns.
            // Example: 2024-03-15 gives columns 2022 to 2026.
            workDate = l.minusYears(2);
            setYear();
            highlight(-1, -1);
        }
    }

}
