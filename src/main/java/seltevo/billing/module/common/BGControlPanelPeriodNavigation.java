/*
 * Lays out a period row: previous-period arrow, start date button, period-mode button, end date
 * button, next-period arrow. One ModelPeriod instance is shared by the mode button and both
 * arrows, so all three work from the same mode. Edits in either date button flow into the arrows
 * and the model, and are re-announced as "date1" or "date2". Picks from the mode button or the
 * arrows flow back into the date buttons and are announced as "period". The arrows are enabled
 * only while both dates are set.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.BGCalendarButton;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * BGControlPanelPeriodNavigation - Обеспечение селектором перехода от периода к периоду
 */
public class BGControlPanelPeriodNavigation extends JPanel
{
    /**
     * Shared with the three buttons below; resetDetectMode is fed both dates whenever either date
     * button changes.
     */
    ModelPeriod model = new ModelPeriod();

    /**
     * Holds the start date, and dateTextField2 holds the end; the get, set and string methods
     * below all go through these two.
     */
    protected BGCalendarButton dateTextField1 = new BGCalendarButton();
    protected BGCalendarButton dateTextField2 = new BGCalendarButton();

    protected BGPeriodModeButton periodButton = new BGPeriodModeButton(model);
    protected BGNavButton prevPeriodButton = new BGPrevPeriodButton(model);
    protected BGNavButton nextPeriodButton = new BGNextPeriodButton(model);
    

    public BGControlPanelPeriodNavigation()
    {
        setLayout(new GridBagLayout());
        add(prevPeriodButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(dateTextField1, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        add(periodButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        add(dateTextField2, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        add(nextPeriodButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));


        // A start-date change is passed outward as "date1" with the same old and new values. It is
        // then copied into both arrows, and the model re-detects the mode from the new pair.
        dateTextField1.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("updateCalendar"))
            {
                firePropertyChange("date1", evt.getOldValue(), evt.getNewValue());
                nextPeriodButton.setDateFrom(dateTextField1.getCalendar());
                prevPeriodButton.setDateFrom(dateTextField1.getCalendar());
                setPeriodButton();
                model.resetDetectMode(dateTextField1.getCalendar(), dateTextField2.getCalendar());
                checkDateAndSetEnabled();
            }
        });
        // Mirrors the start-date handler for the end date and fires "date2"; here the model is
        // reset before the arrows are refreshed.
        dateTextField2.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("updateCalendar"))
            {
                firePropertyChange("date2", evt.getOldValue(), evt.getNewValue());
                nextPeriodButton.setDateTo(dateTextField2.getCalendar());
                prevPeriodButton.setDateTo(dateTextField2.getCalendar());
                model.resetDetectMode(dateTextField1.getCalendar(), dateTextField2.getCalendar());
                setPeriodButton();
                checkDateAndSetEnabled();
            }
        });
        // The mode button computes its own bounds. They are written into both date buttons, and
        // the panel fires "period" with the mode button's event values.
        periodButton.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("setCalendar"))
            {
                dateTextField1.setLocalDate(periodButton.getDateFrom());
                dateTextField2.setLocalDate(periodButton.getDateTo());
                firePropertyChange("period", evt.getOldValue(), evt.getNewValue());
                setPeriodButton();
            }
        });

        // The next and previous arrows are handled the same way, each answering only its own
        // property name, "nextPeriod" or "prevPeriod".
        nextPeriodButton.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("nextPeriod"))
            {
                dateTextField1.setLocalDate(nextPeriodButton.getDateFrom());
                dateTextField2.setLocalDate(nextPeriodButton.getDateTo());
                firePropertyChange("period", evt.getOldValue(), evt.getNewValue());
                setPeriodButton();
            }
        });
        prevPeriodButton.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("prevPeriod"))
            {
                dateTextField1.setLocalDate(prevPeriodButton.getDateFrom());
                dateTextField2.setLocalDate(prevPeriodButton.getDateTo());
                firePropertyChange("period", evt.getOldValue(), evt.getNewValue());
                setPeriodButton();
            }
        });
    }

    private void checkDateAndSetEnabled()
    {
        // Moving by a period needs both bounds, so a missing start or end disables both arrows.
        if (dateTextField1.getCalendar() != null && dateTextField2.getCalendar() != null)
        {
            prevPeriodButton.setEnabled(true);
            nextPeriodButton.setEnabled(true);
        }
        else
        {
            prevPeriodButton.setEnabled(false);
            nextPeriodButton.setEnabled(false);
        }
    }

    private void setPeriodButton()
    {
        // Both arrows get both bounds, so whichever is clicked next steps from the dates currently
        // shown.
        nextPeriodButton.setDateFrom(dateTextField1.getCalendar());
        prevPeriodButton.setDateFrom(dateTextField1.getCalendar());
        nextPeriodButton.setDateTo(dateTextField2.getCalendar());
        prevPeriodButton.setDateTo(dateTextField2.getCalendar());
        checkDateAndSetEnabled();

    }

    /**
     * устанавливаем дату, с которой начинается период
     */
    public void setDateFrom(Date date)
    {
        // TimeUtils converts the Date to a LocalDate; enablement is rechecked at once so the
        // arrows match the new value.
        dateTextField1.setLocalDate(TimeUtils.convertDateToLocalDate(date));
        checkDateAndSetEnabled();
    }

    public void undoDateCalendar1()
    {
        dateTextField1.undoCalendar();
    }

    /**
     * получаем период из компонентов
     */
    public Period getPeriod()
    {
        return new Period(getDateFrom(), getDateTo());
    }

    /**
     * устанавливаем период компонентам
     */
    public void setPeriod(Period period)
    {
        // A null period clears both ends by passing null for each date.
        if (period != null)
        {
            setDateFrom(period.getDateFrom());
            setDateTo(period.getDateTo());
        }
        else
        {
            setDateFrom(null);
            setDateTo(null);
        }
    }
    /**
     * устанавливаем дату, которой завершается период
     */
    public void setDateTo(Date date)
    {
        dateTextField2.setLocalDate(TimeUtils.convertDateToLocalDate(date));
        checkDateAndSetEnabled();
    }

    public void undoDateCalendar2()
    {
        dateTextField2.undoCalendar();
    }
    
    /**
     * устанавливаем начальную дату, как она отбразится в селекоре
     */
    public void setDateString1(String dateString1)
    {
        dateTextField1.setText(dateString1);
    }

    /**
     * получаем дату начала периода в виде как она отображена в селекторе
     */
    public String getDateString1()
    {
        // The text is trimmed, so surrounding spaces in the shown value never reach the caller.
        return dateTextField1.getText().trim();
    }
    
    /**
     * устанавливаем конечня дату, как она отбразится в селекоре
     */
    public void setDateString2(String dateString2)
    {
        dateTextField2.setText(dateString2);
    }

    /**
     * получаем дату конца периода в виде как она отображена в селекторе
     */
    public String getDateString2()
    {
        return dateTextField2.getText().trim();
    }

    @Override
    public void setBorder(Border border)
    {
        super.setBorder(border);
    }

    public void reset()
    {
        // Clears both date buttons; the period-mode button is not changed here.
        dateTextField1.setLocalDate(null);
        dateTextField2.setLocalDate(null);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The arrows are not switched here; their state follows checkDateAndSetEnabled, which
        // looks only at whether both dates are set.
        dateTextField1.setEnabled(enabled);
        dateTextField2.setEnabled(enabled);
        periodButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * получаем дату начала периода
     */
    public Date getDateFrom()
    {
        // Both getters convert the date button's Calendar to a Date through TimeUtils, and
        // getPeriod builds on the same conversion.
        return TimeUtils.convertCalendarToDate(dateTextField1.getCalendar());
    }

    /**
     * получаем дату конца периода
     */
    public Date getDateTo()
    {
        return TimeUtils.convertCalendarToDate(dateTextField2.getCalendar());
    }


    /**
     * Метод для задания названия рамки,
     * если рамки нет, она создается
     */
    public void setTitleBorderName(String title)
    {
        // A compound border is unwrapped to its outer part first, so a title made by the branch
        // below can be renamed later.
        Border b = getBorder();
        if (b instanceof CompoundBorder)
        {
            b = ((CompoundBorder)b).getOutsideBorder();
        }
        if (b instanceof TitledBorder)
        {
            ((TitledBorder)b).setTitle(title);
        }
        else
        {
            // With no border at all, a titled border is created with 5-pixel padding on the left,
            // right and bottom. An existing border without a title is left unchanged, and the
            // title is dropped.
            if (b == null)
            {
                setBorder(BorderFactory.createCompoundBorder(
                        new BGTitleBorder(title),
                        new EmptyBorder(0, 5, 5, 5)
                ));
            }
        }
    }
}
