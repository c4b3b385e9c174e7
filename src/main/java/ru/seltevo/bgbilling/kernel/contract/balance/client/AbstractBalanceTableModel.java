/*
 * Supplies the shared column setup for balance tables: the string constants are the column keys,
 * and each protected helper registers one column with a fixed header, fixed width arguments and a
 * matching renderer, so subclasses pick columns by calling helpers in the order they should
 * appear.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.client;

import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.common.client.table.BGTableModel;

public abstract class AbstractBalanceTableModel<T> extends BGTableModel<T> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SUM = "sum";

    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_USER_TITLE = "userTitle";
    public static final String COLUMN_TYPE_TITLE = "typeTitle";
    public static final String COLUMN_TIME_CHANGE = "timeChange";
    public static final String COLUMN_CONTRACT_TITLE = "contractTitle";

    public AbstractBalanceTableModel(String name) {
        super(name);
    }

    /**
     * The date column uses a day-month-year renderer, while the change-time column below also
     * shows hours, minutes and seconds, hence its wider fixed width.
     */
    protected void addColumnDate() {
        addColumn("Дата", 100, 100, 100, COLUMN_DATE, true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY());
    }

    protected void addColumnTimeChange() {
        addColumn("Время изменения", 180, 180, 180, COLUMN_TIME_CHANGE, true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
    }

    protected void addColumnSum() {
        addColumn("Сумма", 100, 100, 100, COLUMN_SUM, true, DecimalTableCellRenderer.DEFAULT());
    }

    protected void addColumnUserTitle() {
        addColumn("Пользователь", 120, 150, 250, COLUMN_USER_TITLE, true, HorizontalAlignmentTableCellRenderer.CENTER());
    }

    protected void addColumnContractTitle() {
        addColumn("Договор", 70, 120, 250, COLUMN_CONTRACT_TITLE, true, HorizontalAlignmentTableCellRenderer.CENTER());
    }

    /**
     * Unlike the other helpers, this passes -1 as the third width argument, and its text is
     * left-aligned.
     */
    protected void addColumnComment() {
        addColumn("Комментарий", 120, 170, -1, COLUMN_COMMENT, true, HorizontalAlignmentTableCellRenderer.LEFT());
    }

    /**
     * The header is supplied by the caller, so one helper serves both payment-type and charge-type
     * tables under the same key.
     */
    protected void addColumnTypeTitle(String title) {
        addColumn(title, 120, 300, 400, COLUMN_TYPE_TITLE, true, HorizontalAlignmentTableCellRenderer.LEFT());
    }

}
