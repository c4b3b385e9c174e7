/*
 * Describes an activation mode for a subscription as an id-and-title directory item, with its own
 * validity dates and period settings. It also holds the integer codes used to read a packed mode
 * value. The static mode method splits such a value into field, begin and end codes that line up
 * with the MODE_FIELD_, MODE_BEGIN_ and MODE_END_ constants. The deactivation constants reuse the
 * field codes and add zero for an immediate deactivation.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.bean;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.subscription.common.event.SubscriptionModeModifiedEvent;

/**
 * Режим активации подключения.
 *
 */
@DirectoryItem(eventClass = SubscriptionModeModifiedEvent.class)
public class SubscriptionMode extends IdTitle {

    /**
     * Минута.
     */
    public static final int MODE_FIELD_MINUTE = 1;

    /**
     * Час.
     */
    public static final int MODE_FIELD_HOUR = 2;

    /**
     * День.
     */
    public static final int MODE_FIELD_DAY = 3;

    /**
     * Неделя.
     */
    public static final int MODE_FIELD_WEEK = 4;

    /**
     * Месяц.
     */
    public static final int MODE_FIELD_MONTH = 5;

    /**
     * Сейчас.
     */
    public static final int MODE_BEGIN_NOW = 1;

    /**
     * Текущий период.
     */
    public static final int MODE_BEGIN_CURRENT = 2;

    /**
     * Следующий период.
     */
    public static final int MODE_BEGIN_NEXT = 3;

    /**
     * Следующий час.
     */
    public static final int MODE_BEGIN_NEXT_HOUR = 4;

    /**
     * Нормальный конец.
     */
    public static final int MODE_END_NORMAL = 1;

    /**
     * Округлённый конец.
     */
    public static final int MODE_END_ROUNDED = 2;

    /**
     * Apart from NOW, the deactivation codes have the same numeric values as the MODE_FIELD_
     * constants, so a deactivation code compares directly with a field code; there is no minute
     * variant.
     */
    public static final int DEACTIVATE_MODE_NOW = 0;
    public static final int DEACTIVATE_MODE_HOUR = MODE_FIELD_HOUR;
    public static final int DEACTIVATE_MODE_DAY = MODE_FIELD_DAY;
    public static final int DEACTIVATE_MODE_WEEK = MODE_FIELD_WEEK;
    public static final int DEACTIVATE_MODE_MONTH = MODE_FIELD_MONTH;

    public static final int REACTIVATE_MODE_OFF = 0;
    public static final int REACTIVATE_MODE_ON = 1;

    private int typeId;
    private Date dateFrom;
    private Date dateTo;
    private int periodMode;
    private int periodValue;
    private int unsubscribeMode;

    /**
     * Десериализует mode
     *
     * @return массив, в котором 0 - modeField, 1 - modeBegin, 2 - modeEnd
     */
    public static int[] mode(int mode) {

        // The packed value holds one decimal digit per part: units for the field, tens for the
        // begin and hundreds for the end. For 213 this gives field 3 (day), begin 1 (now) and end
        // 2 (rounded).
        final int modeField = mode % 10;
        mode /= 10;

        final int modeBegin = mode % 10;
        mode /= 10;

        // Digits above the hundreds are dropped, so 1213 decodes the same as 213. A negative input
        // gives negative parts, because Java's remainder keeps the sign of the dividend.
        final int modeEnd = mode % 10;
        return new int[] {modeField, modeBegin, modeEnd};
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public int getPeriodMode() {
        return periodMode;
    }

    public void setPeriodMode(int periodMode) {
        this.periodMode = periodMode;
    }

    public int getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(int periodValue) {
        this.periodValue = periodValue;
    }

    public int getUnsubscribeMode() {
        return unsubscribeMode;
    }

    public void setUnsubscribeMode(int unsubscribeMode) {
        this.unsubscribeMode = unsubscribeMode;
    }

}
