/*
 * Combines a checkbox and a date field into a filter that the parent panel reads through
 * isEnabled, getDate and getDateCalendar. Toggling the checkbox or changing the date asks the
 * parent to reload: trySetData for a BGPanel parent, the "refresh" action for a BGUPanel. The
 * checkbox state is stored in the user configuration under a key built from the parent's class
 * name, so all panels of the same class share one saved setting.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientSetup;

/**
 * Фильтр на дату.
 *
 * Состояние флажка фильтра сохраняется в пользовательских настройках клиента
 * отдельно для каждой родительской панели.
 */
public class ActualDateFilter extends JPanel {

    /**
     * Ключ для сохранения состояния фильтра.
     */
    private static final String CONTRACT_ACTUAL_DATE_FILTER_KEY = ".contract.actual.date.filter" ;
    /**
     * Родительская панель, на которую нужно бросить действие при изменении значения фильтра.
      */
    private JPanel parent;

    /**
     * Set once in jbInit, so the listeners cast parent to the right type without checking again.
     */
    private boolean isBgpanel = false;

    private JCheckBox enabled  = new JCheckBox("выводить только элементы, актуальные на дату");
    private BGControlPanelDateNoB date = new BGControlPanelDateNoB();

    /**
     * Конструктор для родительской панели типа BGPanel.
     *
     * @param parent  родительская панель.
     */
    public ActualDateFilter(BGPanel parent) {
        this.parent = parent;
        jbInit();
    }

    /**
     * Конструктор для родительской панели типа BGUPanel.
     *
     * @param parent  родительская панель.
     */
    public ActualDateFilter(BGUPanel parent) {
        this.parent = parent;
        jbInit();
    }

    private void jbInit() {
        setLayout(new GridBagLayout());

        isBgpanel = parent instanceof BGPanel;

        // The default is true, so with no saved value the filter starts switched on.
        boolean isFilterSelected = Boolean.valueOf(ClientSetup.getInstance()
                .getBoolean(parent.getClass().getCanonicalName() + CONTRACT_ACTUAL_DATE_FILTER_KEY, true));

        // Set before the listeners are attached, so loading the saved state neither reloads the
        // parent nor writes the configuration back.
        enabled.setSelected(isFilterSelected);

        enabled.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (isBgpanel) {
                    ((BGPanel)parent).trySetData();
                } else {
                    ((BGUPanel)parent).performAction("refresh");
                }
            }
        });

        date.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isBgpanel) {
                    ((BGPanel)parent).trySetData();
                } else {
                    ((BGUPanel)parent).performAction("refresh");
                }
            }
        });

        // A second listener on the same checkbox, so every toggle also writes the new state and
        // saves the configuration at once.
        enabled.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                String key = parent.getClass().getCanonicalName() + CONTRACT_ACTUAL_DATE_FILTER_KEY;
                ClientSetup.getInstance().getUserConfig().set(key, String.valueOf(enabled.isSelected()));
                ClientSetup.getInstance().saveUserConfig();
            }
        });

        add(enabled,
            new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets( 0, 0, 0, 5 ), 0, 0 ));

        add(date,
            new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets( 0, 0, 0, 3 ), 0, 0 ));
    }

    /**
     * Метод проверяет, что панель {@code BGControlPanelDateNoB} содержит дату
     * и если она отсутствует, устанавливает текущую дату.
     */
    public void updateDate() {
        // Only an empty date string is replaced; a date that is already set is kept.
        if(date.getDateString().isEmpty()) { 
            date.setLocalDate(LocalDate.now());
        }
    }
    
    /**
     * Returns the checkbox state, not the component's own enabled flag, so callers of isEnabled
     * learn whether filtering is on.
     */
    @Override
    public boolean isEnabled() {
        return enabled.isSelected();
    }

    /**
     * @return  календарь с текущей выбранной датой
     */
    public Calendar getDateCalendar() {
        // Returns the date whether or not the checkbox is ticked; getDate is the method that
        // checks it.
        return date.getDateCalendar();
    }

    /**
     *
     * @return Дату
     */
    public Date getDate() {
        // Null when the filter is off or no date is set, and both cases give the same null.
        if(isEnabled()) {
            return date.getDateCalendar() != null ? date.getDateCalendar().getTime() : null;
        } else {
            return null;
        }
    }

}
