/*
 * Shows a modal date picker around one CalendarPanel. The constructor lays out the window, packs
 * and centres it; callers then set a date and show it. The panel reports its choice by property
 * events: a chosen date closes the window with result "ok", and closing the window restores the
 * panel's old date with result "cancel". getCalendar reads the date back from the panel after the
 * dialog is hidden.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.common.CalendarPanel;

/**
 * Диалоговое окно, содержит всплывающий календарь для возможности различного
 * изменения даты
 */
public class CalendarDialog extends BGDialog {

	CalendarPanel calendarPanel = new CalendarPanel();

	public CalendarDialog(Calendar calendar) {
		// Calls the no-argument constructor first so the panel is laid out before the date is set.
		this();
		setCalendar(calendar);
	}

	/**
	 * Конструктор диалогового окна, вызывающий базовый конструктор родительского
	 * класса, и устанавливающий настройки окна
	 */
	public CalendarDialog() {
		init();
	}

	private void init() {
		
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		calendarPanel.setVisibleLabelDate(false);
		// Maps Escape to "none" while focus is inside the panel, so the panel's own Escape binding
		// does not fire.
		calendarPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");

		// Packing comes first so the window's final size is known when it is centred.
		pack();
		moveWindowToCenterScreen();
	}

	/**
	 * Расставляет компоненты окна
	 *
	 * @throws Exception некорректные параметры компоновки
	 */
	private void jbInit() throws Exception {
		setModal(true);
		setResizable(false);
		setTitle(" Календарь ");
		getContentPane().setLayout(new GridBagLayout());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				result = "cancel";
				// Puts back the date the panel held before, so getCalendar returns the unchanged
				// date after a cancel.
				setCalendar(calendarPanel.getOldCalendar());
				setVisible(false);
				dispose();
			}
		});

		calendarPanel.addPropertyChangeListener(e -> {
            String propertyName = e.getPropertyName();

            if ("updateCalendar".equals(propertyName)) {
                result = "ok";
                setVisible(false);
                dispose();
            } else if ("updateTitle".equals(propertyName)) {
                // The panel can rename the dialog; the new title arrives as the event's new value.
                setTitle((String) e.getNewValue());
            }
        });

		getContentPane().add(calendarPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(15, 10, 10, 10), 0, 0));
	}

	/**
     * Устанавливает дату в компоненте календаря
	 * 
	 * @param calendar дата
	 */
	public void setCalendar(Calendar calendar) {
		calendarPanel.setCalendar(calendar);
	}

	/**
     * Возвращает дату, установленную в данном компоненте
	 * 
	 * @return дата
	 */
	public Calendar getCalendar() {
		return calendarPanel.getCalendar();
	}
}
