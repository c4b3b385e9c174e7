/*
 * Formats Date, LocalDate and LocalDateTime cell values with one pattern, shown with a chosen
 * alignment, and leaves every other value to the standard renderer. Two formatters are built from
 * the same pattern because java.util.Date and the java.time types need different formatting
 * classes.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Отображение даты и времени.
 */
public class DatetimeTableCellRenderer
    extends DefaultTableCellRenderer
{
    public static final String DATE_FORMAT_DDMMYYYY = "dd.MM.yyyy";
    public static final String DATE_FORMAT_DDMMYYYY_HHMMSS = "dd.MM.yyyy HH:mm:ss";
    /**
     * Used only for java.util.Date values.
     */
    private DateFormat formatterDateTime = null;
    /**
     * Used for LocalDate and LocalDateTime values; a LocalDate needs a date-only pattern such as
     * DATE_FORMAT_DDMMYYYY, since DateTimeFormatter cannot print hours for a LocalDate.
     */
    private DateTimeFormatter dateTimeFormatter = null;

    public DatetimeTableCellRenderer()
    {
        this(DATE_FORMAT_DDMMYYYY_HHMMSS, SwingConstants.CENTER);
    }

    public DatetimeTableCellRenderer(String pattern)
    {
        this(pattern, SwingConstants.CENTER);
    }

    public DatetimeTableCellRenderer(String pattern, int horizontalAlignment)
    {
        // The pattern must be valid for both SimpleDateFormat and DateTimeFormatter, otherwise
        // construction throws.
        formatterDateTime = new SimpleDateFormat(pattern);
        dateTimeFormatter = DateTimeFormatter.ofPattern(pattern);
        setHorizontalAlignment(horizontalAlignment);
    }

    /**
     * Рендерер для отображения даты в виде <code>dd.MM.yyyy HH:mm:ss</code>.
     */
    public static TableCellRenderer DEFAULT_DDMMYYYY_HHMMSS()
    {
        return new DatetimeTableCellRenderer();
    }

    /**
     * Рендерер для отображения даты в виде <code>dd.MM.yyyy HH:mm:ss</code>, выровненное по левому краю.
     */
    public static DatetimeTableCellRenderer DEFAULT_DDMMYYYY_HHMMSS_LEFT()
    {
        return new DatetimeTableCellRenderer(DATE_FORMAT_DDMMYYYY_HHMMSS, SwingConstants.LEFT);
    }

    /**
     * Рендерер для отображения даты в виде <code>dd.MM.yyyy</code>.
     */
    public static DatetimeTableCellRenderer DEFAULT_DDMMYYYY()
    {
        return new DatetimeTableCellRenderer(DATE_FORMAT_DDMMYYYY);
    }

    @Override
    public void setValue(Object value)
    {
        if(value instanceof Date) {
            setText((value == null)?"":formatterDateTime.format(value));
        } else if(value instanceof LocalDate) {
            setText((value == null)?"":((LocalDate)value).format(dateTimeFormatter));
        } else if(value instanceof LocalDateTime) {
            setText((value == null)?"":((LocalDateTime)value).format(dateTimeFormatter));
        } else {
            // Null and other types fall to DefaultTableCellRenderer, which shows null as an empty
            // string and anything else via toString.
            super.setValue(value);
        }
    }
}
