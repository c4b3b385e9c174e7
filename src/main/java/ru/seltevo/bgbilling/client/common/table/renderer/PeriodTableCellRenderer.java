/*
 * Shows Period values as "dd.MM.yyyy - dd.MM.yyyy" and PeriodWithTime values with times added,
 * both with a chosen alignment. setValue sets the dateFormat field to match the value's type
 * before getDate reads it, so the two must run in that order.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * Отображение периода.
 */
public class PeriodTableCellRenderer
    extends DefaultTableCellRenderer
{
    private SimpleDateFormat dateFormat = null;

    public PeriodTableCellRenderer()
    {
        this(SwingConstants.CENTER);
    }

    /**
     * Рендер для отображения периода.
     */
    public PeriodTableCellRenderer(int horizontalAlignment)
    {
        setHorizontalAlignment(horizontalAlignment);
    }

    @Override
    public void setValue(Object value)
    {
        if(value instanceof Period) {
            // A new formatter is created on every call because the same field serves both period
            // types with different patterns.
            dateFormat = new SimpleDateFormat("dd.MM.yyyy");

            StringBuilder text = new StringBuilder();
            Period period = (Period)value;
            text.append(getDate(period.getDateFrom()));
            text.append(" - ");
            text.append(getDate(period.getDateTo()));
            setText(text.toString());
        } else if(value instanceof PeriodWithTime) {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            StringBuilder text = new StringBuilder();
            PeriodWithTime period = (PeriodWithTime)value;
            text.append(getDate(period.getDateFrom()));
            text.append(" - ");
            text.append(getDate(period.getDateTo()));
            setText(text.toString());
        } else {
            super.setValue(value);
        }
    }

    /**
     * Форматирование даты.
     */
    private String getDate(Date date)
    {
        // A missing bound is shown as "...", so a period with no end date is shown as "dd.MM.yyyy
        // - ...".
        return date != null ? dateFormat.format(date) : "...";
    }
}
