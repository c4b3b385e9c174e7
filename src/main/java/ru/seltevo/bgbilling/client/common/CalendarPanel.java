/*
 * A calendar panel that only passes its two constructors through to CalendarPanel_v3.
 */
package ru.seltevo.bgbilling.client.common;

/**
 * Панель с календарём.
 */
public class CalendarPanel extends CalendarPanel_v3 {

    public CalendarPanel() {
        super();
    }

    public CalendarPanel(boolean okShow) {
        super(okShow);
    }

}
