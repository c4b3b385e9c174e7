/*
 * Swing form with five masked fields (minutes, hours, months, days of month, days of week) that
 * also serves as the codec for one limit set. setData parses a "key_value_key_value" string into
 * the fields, and getData writes all five back in a fixed order. toString lists the non-zero
 * fields. startEdit snapshots the fields so that Cancel on the embedded button panel can put them
 * back. Both OK and Cancel end by hiding the form, which is the event TimeLimitPeriods listens
 * for.
 */
package seltevo.billing.module.tariff.util;

import seltevo.billing.module.common.MaskInputTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Структура объекта, хранящего диапазоны.
 */
public class TimeLimits extends JPanel
{
    /**
     * Snapshot taken by startEdit and written back by restoreValues on Cancel.
     */
    private long _b_minute;
    private long _b_hour;
    private long _b_dayOfMonth;
    private long _b_dayOfWeek;
    private long _b_month;

    /**
     * Lower and upper bounds per field: minutes 0–60, hours 0–24, days of month 1–31, days of week
     * 1–7, months 1–12.
     */
    private MaskInputTextField _minute = new MaskInputTextField(0, 60, 20);
    private MaskInputTextField _hour = new MaskInputTextField(0, 24, 20);
    private MaskInputTextField _dayOfMonth = new MaskInputTextField(1, 31, 20);
    private MaskInputTextField _dayOfWeek = new MaskInputTextField(1, 7, 20);
    private MaskInputTextField _month = new MaskInputTextField(1, 12, 20);

    public TimeLimits()
    {
        this.setLayout(new GridBagLayout());

        this.add(new JLabel("Минуты:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(_minute, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

        this.add(new JLabel("Часы:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(_hour, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        // Display order is minutes, hours, months, days of month, days of week, the same order
        // getData writes.
        this.add(new JLabel("Месяцы:"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(_month, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        this.add(new JLabel("Дни месяца:"), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(_dayOfMonth, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        this.add(new JLabel("Дни недели:"), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(_dayOfWeek, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        BGButtonPanelOkCancel yesNoPane = new BGButtonPanelOkCancel();
        this.add(yesNoPane, new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        yesNoPane.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String command = e.getActionCommand();

                if(command != null)
                {
                    if(command.equals("ok"))
                    {
                        // OK keeps the current field values and only hides the form.
                        setVisible(false);
                    }
                    else if(command.equals("cancel"))
                    {
                        // Restore must come before hiding, because a listener on the hide event
                        // may read the fields at once, as TimeLimitPeriods does.
                        restoreValues();
                        TimeLimits.this.setVisible(false);
                    }
                }
            }
        });
    }

    public void setData(String data)
    {
        // Input that Utils.isEmptyString treats as empty resets all five fields to zero.
        if(Utils.isEmptyString(data))
        {
            _minute.setLong(0);
            _hour.setLong(0);
            _month.setLong(0);
            _dayOfMonth.setLong(0);
            _dayOfWeek.setLong(0);
        }
        else
        {
            // Tokens are read in key/value pairs. For example, "hour_5_month_3" sets hours to 5
            // and months to 3 and leaves the other three fields as they were. A trailing key with
            // no value is dropped, and an unknown key is skipped together with its value. Each
            // value goes through Utils.parseLong with 0 as its default. StringTokenizer returns no
            // empty tokens, so repeated underscores act as one.
            StringTokenizer st = new StringTokenizer(data, "_");

            while(st.hasMoreTokens())
            {
                String key = st.nextToken();

                if(st.hasMoreTokens())
                {
                    String value = st.nextToken();

                    if(key.equals("minute"))
                    {
                        _minute.setLong(Utils.parseLong(value, 0));
                    }
                    else if(key.equals("hour"))
                    {
                        _hour.setLong(Utils.parseLong(value, 0));
                    }
                    else if(key.equals("month"))
                    {
                        _month.setLong(Utils.parseLong(value, 0));
                    }
                    else if(key.equals("dayOfMonth"))
                    {
                        _dayOfMonth.setLong(Utils.parseLong(value, 0));
                    }
                    else if(key.equals("dayOfWeek"))
                    {
                        _dayOfWeek.setLong(Utils.parseLong(value, 0));
                    }
                }
            }
        }
    }

    public String getData()
    {
        // Always writes all five keys, so the result parses back into the same five values; all
        // zero gives "minute_0_hour_0_month_0_dayOfMonth_0_dayOfWeek_0".
        StringBuffer result = new StringBuffer();

        result.append("minute");
        result.append("_");
        result.append(String.valueOf(_minute.getLong()));

        result.append("_");

        result.append("hour");
        result.append("_");
        result.append(String.valueOf(_hour.getLong()));

        result.append("_");

        result.append("month");
        result.append("_");
        result.append(String.valueOf(_month.getLong()));

        result.append("_");

        result.append("dayOfMonth");
        result.append("_");
        result.append(String.valueOf(_dayOfMonth.getLong()));

        result.append("_");

        result.append("dayOfWeek");
        result.append("_");
        result.append(String.valueOf(_dayOfWeek.getLong()));

        return result.toString();
    }

    public String toString()
    {
        String result = "Пустой набор!";
        StringBuffer sb = new StringBuffer();

        // For each field whose value is non-zero, shows the field's own text rather than the
        // number.
        if(_minute.getLong() != 0)
        {
            sb.append("Минуты => " + _minute.getText() + "; ");
        }

        if(_hour.getLong() != 0)
        {
            sb.append("Часы => " + _hour.getText() + "; ");
        }

        if(_month.getLong() != 0)
        {
            sb.append("Месяцы => " + _month.getText() + "; ");
        }

        if(_dayOfMonth.getLong() != 0)
        {
            sb.append("Числа месяца => " + _dayOfMonth.getText() + "; ");
        }

        if(_dayOfWeek.getLong() != 0)
        {
            sb.append("Дни недели => " + _dayOfWeek.getText() + "; ");
        }

        // Drops the trailing "; " of the last part; when no field is non-zero, the empty-set text
        // is returned instead.
        if(sb.length() != 0)
        {
            if(sb.toString().endsWith("; "))
            {
                result = sb.substring(0, sb.length() - 2);
            }
            else
            {
                result = sb.toString();
            }
        }
        return result.toString();
    }

    /**
     * Перед началом редактирования запоминаем значения полей.
     */
    public void startEdit()
    {
        // Must be called after setData and before the user edits; otherwise Cancel brings back
        // older values.
        _b_minute = _minute.getLong();
        _b_hour = _hour.getLong();
        _b_dayOfMonth = _dayOfMonth.getLong();
        _b_dayOfWeek = _dayOfWeek.getLong();
        _b_month = _month.getLong();
    }

    /**
     * Возвращаем назад значения полей
     */
    private void restoreValues()
    {
        _minute.setLong(_b_minute);
        _hour.setLong(_b_hour);
        _dayOfMonth.setLong(_b_dayOfMonth);
        _dayOfWeek.setLong(_b_dayOfWeek);
        _month.setLong(_b_month);
    }

}
